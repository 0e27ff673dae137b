/*
 * Records whether the ai database already holds business voucher entries, as three rows in
 * t_ai_sysparam written during upgrade. The mark is 0 when t_ai_bizvoucherentry has any row and 1
 * when it is empty. It is stored with its formatted time and a code encoded from the mark and the
 * timestamp. Earlier rows for the same keys are deleted first inside a new transaction, and any
 * failure rolls that transaction back and becomes a failed result.
 */
package kd.fi.ai.upgradeservice;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.fi.v2.fah.dao.biz.SDOSaveHelper;
import kd.fi.v2.fah.utils.ParamUtils;

public class MarkBizVoucherClientTypeUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(MarkBizVoucherClientTypeUpgradeService.class);

    /**
     * Counts every row with no filter; hasOldData only checks whether the count is above zero.
     */
    private static String querySql = "select count(1) cnt from t_ai_bizvoucherentry ";
    private static String deleteSql = "delete t_ai_sysparam where fkey in (?,?,?)";
    /**
     * The three keys written by saveMark; deleting them first keeps a rerun from leaving two rows
     * for one key.
     */
    private static Object[] deleteParam = new Object[] {
            "fah.bizVoucher.client.type.mark",
            "fah.bizVoucher.client.type.mark.time",
            "fah.bizVoucher.client.type.mark.code"
    };

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            markBizVoucherClientType();
            result.setSuccess(true);
            logger.info("MarkExtDataClientType_SUCCESS");
        } catch (Exception e) {
            result.setSuccess(false);
            logger.info("MarkExtDataClientType_ERROR");
            result.setErrorInfo("MarkExtDataClientType_ERROR" + ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        return result;
    }

    private void markBizVoucherClientType() {
        boolean hasOld = hasOldData();
        // Example: one existing entry row gives mark 0, and an empty table gives 1.
        String mark = hasOld ? "0" : "1";
        Date now = new Date();
        String time = DateUtils.formatString(now, "yyyy-MM-dd HH:mm:ss");
        String code = ParamUtils.encode(mark, now.getTime());
        saveMark(mark, time, code);
    }

    private boolean hasOldData() {
        int count = 0;
        try (DataSet dataSet = DB.queryDataSet("MarkBizVoucherClientTypeUpgradeService.hasOldData", DBRoute.of("ai"), querySql)) {
            // A count query returns one row; the guard leaves count at 0 if none comes back.
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                count = row.getInteger("cnt");
            }
        }
        return count > 0;
    }

    private void saveMark(String mark, String time, String code) {
        // requiresNew runs the delete and the inserts in their own transaction, apart from any
        // caller transaction, so they commit or roll back together.
        try (TXHandle tx = TX.requiresNew()){
            try {
                // 先清理之前的标记
                DB.execute(DBRoute.of("ai"), deleteSql, deleteParam);
                // 再写当前的标记
                List<Object[]> saveParamList = new LinkedList<>();
                // Reserves three ids at once, one for each inserted row in the order below.
                Long[] ids = SDOSaveHelper.getIds("t_ai_sysparam", "ai", 3);
                saveParamList.add(new Object[]{ids[0], "fah.bizVoucher.client.type.mark", mark, time});
                saveParamList.add(new Object[]{ids[1], "fah.bizVoucher.client.type.mark.time", time, time});
                saveParamList.add(new Object[]{ids[2], "fah.bizVoucher.client.type.mark.code", code, time});
                DB.executeBatch(DBRoute.of("ai"), ParamUtils.saveSql, saveParamList);
                logger.info("saveMark success：mark:{}, time:{}, code:{}", mark, time, code);
            } catch (Exception e) {
                logger.info("saveMark error：mark:{}, time:{}, code:{}", mark, time, code, e);
                // Rolling back also undoes the delete, so a failed insert leaves the previous mark
                // in place; the rethrow reaches the catch in beforeExecuteSqlWithResult.
                tx.markRollback();
                throw e;
            }
        }
    }

}
