/*
 * Returns count ids that follow the table's current max(fid) on the route: a max of 40 and a count
 * of 3 give 41, 42, 43.
 */
package kd.fi.v2.fah.dao.biz;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class SDOSaveHelper {

    public static Long[] getIds(String table, String routeKey, int count) {
        long max = DB.query(DBRoute.of(routeKey), new SqlBuilder().append("select max(fid) from " + table), resultSet -> {
            // An empty table's NULL max is read by getLong as 0, so ids then start at 1.
            resultSet.next();
            return resultSet.getLong(1);
        });
        Long[] ids = new Long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = max + i + 1;
        }
        return ids;
    }
}
