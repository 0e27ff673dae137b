/*
 * Holds the insert for t_ai_sysparam rows and a check code: the name-based (MD5, version 3) UUID
 * of the value, a colon and the time.
 */
package kd.fi.v2.fah.utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ParamUtils {

    public static final String saveSql = "insert into t_ai_sysparam (fid, fkey, fvalue, fmodifytime) values (?, ?, ?, ?)";

    /**
     * 由参数值和时间戳算出的校验码
     */
    public static String encode(String value, long time) {
        return UUID.nameUUIDFromBytes((value + ":" + time).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
