/*
 * Sets fhasvoucher on every listed t_ai_event row to one value in a single batch on route "ai";
 * each parameter pair is the flag, then the id, matching the placeholders.
 */
package kd.fi.ai.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AiEventUtil {

    public static void updateHasVoucher(List<Long> eventIds, boolean hasVoucher) {
        List<Object[]> params = new ArrayList<>(eventIds.size());
        for (Long eventId : eventIds) {
            params.add(new Object[]{hasVoucher, eventId});
        }
        DB.executeBatch(DBRoute.of("ai"), "update t_ai_event set fhasvoucher = ? where fid = ?", params);
    }
}
