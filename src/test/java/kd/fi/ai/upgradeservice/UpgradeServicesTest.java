/*
 * Runs two upgrade services against a fresh in-memory H2 database in each test and checks their
 * effects with plain SQL. FahExtHistDataUpgradeService is expected to flag recent events that have
 * a nonzero voucher in ai_daptracker under their event type's entity, to skip an over-large group,
 * and to report a failed query with its stack trace. MarkBizVoucherClientTypeUpgradeService is
 * expected to write one mark of 1 or 0, depending on whether t_ai_bizvoucherentry has rows, and to
 * undo its delete when the insert fails.
 */
package kd.fi.ai.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

class UpgradeServicesTest {

    @BeforeEach
    void newDatabase() {
        // The random name gives each test its own database. DB_CLOSE_DELAY=-1 keeps it alive
        // across the per-call connections, and INIT runs schema.sql when a connection opens.
        System.setProperty("db.url.ai", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // Class 1 (EC1) carries 2, the NEW_APP code, and class 2 (EC2) carries 1, so tests can mix
        // new-app and old-app events.
        sql("insert into t_ai_eventclass values (1, 'EC1', 2), (2, 'EC2', 1)");
    }

    static void sql(String sql) {
        DB.execute(DBRoute.of("ai"), sql, new Object[0]);
    }

    static String query(String sql) {
        return DB.query(DBRoute.of("ai"), new SqlBuilder().append(sql), rs -> rs.next() ? rs.getString(1) : null);
    }

    static UpgradeResult run(IUpgradeService service) {
        // Only the database key "ai" is given; version, iteration and SQL file name are null.
        return service.beforeExecuteSqlWithResult(null, null, "ai", null);
    }

    static String flagged() {
        // Gives "count:ids", for example "2:10,11"; with no rows group_concat is null and concat
        // drops it, giving "0:".
        return query("select concat(count(1), ':', group_concat(fid order by fid)) from t_ai_event where fhasvoucher");
    }

    static String marks() {
        // Count and values of all keys ending in ".mark", the values ordered by key.
        return query("select concat(count(1), ':', group_concat(fvalue order by fkey)) from t_ai_sysparam where fkey like '%.mark'");
    }

    @Test
    void flagsRecentEventsThatHaveAVoucherUnderTheirBillType() {
        // 11 is old app, 12 has voucher 0, 13 is too old, 14 is new app under the old app's bill type
        sql("insert into t_ai_event (fid, feventclass, fcreatetime) values (10, 1, now()), (11, 2, now()), (12, 1, now()),"
                + " (13, 1, now() - interval '4' month), (14, 1, now())");
        // Each tracker row is (id, entity, event id, voucher); event 12's voucher is 0.
        sql("insert into ai_daptracker values (1, 'fah_ext_EC1', 10, 900), (2, 'ai_event', 11, 901), (3, 'fah_ext_EC1', 12, 0),"
                + " (4, 'fah_ext_EC1', 13, 903), (5, 'ai_event', 14, 904)");
        assertTrue(run(new FahExtHistDataUpgradeService()).isSuccess());
        // Only event 10 (new app, fah_ext_EC1 row) and event 11 (old app, ai_event row) qualify.
        assertEquals("2:10,11", flagged());
    }

    @Test
    void groupOver1998IdsGoesThroughBatchesAndOver100000IsSkipped() {
        // 2000 events in class 1, each with a tracker row of voucher 1, are more than 1998 ids, so
        // the update must span several batches.
        sql("insert into t_ai_event (fid, feventclass, fcreatetime) select x, 1, now() from system_range(1, 2000)");
        sql("insert into ai_daptracker select x, 'fah_ext_EC1', x, 1 from system_range(1, 2000)");
        assertTrue(run(new FahExtHistDataUpgradeService()).isSuccess());
        assertTrue(flagged().startsWith("2000:"));
        // Clears the flags so that only the second run's effect shows.
        sql("update t_ai_event set fhasvoucher = false");
        // Class 1 now holds 100001 events, over 100000, so the whole group is skipped, even its
        // first 2000 events that have vouchers.
        sql("insert into t_ai_event (fid, feventclass, fcreatetime) select x, 1, now() from system_range(2001, 100001)");
        assertTrue(run(new FahExtHistDataUpgradeService()).isSuccess());
        assertEquals("0:", flagged());
    }

    @Test
    void failingQueryGivesFailedResultWithStackTrace() {
        // Without fcreatetime, the service's recent-event query fails.
        sql("alter table t_ai_event drop column fcreatetime");
        UpgradeResult result = run(new FahExtHistDataUpgradeService());
        assertFalse(result.isSuccess());
        // The error info holds the printed stack trace, and one of its frames is in the service
        // class.
        assertTrue(result.getErrorInfo().contains("\tat kd.fi.ai.upgradeservice.FahExtHistDataUpgradeService"));
    }

    @Test
    void marksOneWhenEmptyAndZeroWithOldRowsKeepingThreeRows() {
        assertTrue(run(new MarkBizVoucherClientTypeUpgradeService()).isSuccess());
        // With t_ai_bizvoucherentry empty, the mark's value is 1.
        assertEquals("1:1", marks());
        sql("insert into t_ai_bizvoucherentry values (1)");
        assertTrue(run(new MarkBizVoucherClientTypeUpgradeService()).isSuccess());
        // One row in t_ai_bizvoucherentry turns the single mark to 0.
        assertEquals("1:0", marks());
        // The second run replaced rows rather than adding them, so the table still holds three.
        assertEquals("3", query("select count(1) from t_ai_sysparam"));
    }

    @Test
    void failedInsertRollsBackTheDeleteAndFails() {
        assertTrue(run(new MarkBizVoucherClientTypeUpgradeService()).isSuccess());
        sql("insert into t_ai_bizvoucherentry values (1)");
        // This makes any insert of a value '0' fail, so the run that would write mark 0 fails in
        // its insert.
        sql("alter table t_ai_sysparam add constraint no_zero check (fvalue <> '0')");
        UpgradeResult result = run(new MarkBizVoucherClientTypeUpgradeService());
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().startsWith("MarkExtDataClientType_ERROR"));
        // The rows the first run wrote survive, mark 1 included, so the delete was rolled back.
        assertEquals("3", query("select count(1) from t_ai_sysparam"));
        assertEquals("1:1", marks());
    }
}
