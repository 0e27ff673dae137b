/*
 * Marks recent AI events that already produced a voucher, as an upgrade step run before the SQL
 * scripts. It counts events created in the last three months and stops if there are too many.
 * Otherwise it reads those events with their event class and groups their ids by bill type. Each
 * group is matched against ai_daptracker rows of the same bill type, and each source id whose
 * tracker row has a nonzero voucher id goes into one set, which is written back through
 * AiEventUtil.updateHasVoucher. Any exception turns the result into a failure carrying the stack
 * trace.
 */
package kd.fi.ai.upgradeservice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.event.AiEventUtil;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.dao.datamodel.DataModelDaoImpl;

/**
 * 回写老数据中已生成凭证的事件
 */
public class FahExtHistDataUpgradeService implements IUpgradeService {

    private static final Log log = LogFactory.getLog(FahExtHistDataUpgradeService.class);
    /**
     * Used as the query name for both DataSet queries below.
     */
    private static final String algoKey = "kd.fi.ai.upgradeservice.FahExtHistDataUpgradeService";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Starts as success, so the early returns for too many or no matching events still report
        // a successful upgrade.
        result.setSuccess(true);
        try {
            // 取时间三个月前，减少数据量
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            // Both queries below share this cutoff, so only events created in the last three
            // months are counted and read.
            calendar.add(Calendar.MONTH, -3);
            // 事件滞后过多忽略处理
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select count(1) as idCount from t_ai_event where fcreatetime >= ?", calendar.getTime());
            // Yields 0 when the count query returns no row.
            Integer idCount = DB.query(DBRoute.of("ai"), sqlBuilder, resultSet -> {
                if (resultSet.next()) {
                    return resultSet.getInt("idCount");
                }
                return 0;
            });
            // 滞后事件超过10w，忽略处理
            if (idCount > 100000) {
                log.info("FahExtHistDataUpgradeService: size of AI_EVENT(EXT_DATA) history data is too large, size: " + idCount);
                return result;
            }
            // 查询事件
            sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select e.fid id, ec.fnumber eventclassnum, ec.fappversion appversion from t_ai_event e" +
                            " inner join t_ai_eventclass ec on e.feventclass = ec.fid" +
                            " where e.fcreatetime >= ?",
                    calendar.getTime());
            Map<String, List<Long>> groupByBillType = new HashMap<>(8);
            try (DataSet events = DB.queryDataSet(algoKey, DBRoute.of("ai"), sqlBuilder)) {
                for (Row event : events) {
                    long id = event.getLong("id");
                    String appVersion = event.getString("appversion");
                    String billType = DataModelDaoImpl.getMetaEntityNumber(event.getString("eventclassnum"));
                    // Only event classes whose app version equals the NEW_APP code keep the bill
                    // type derived from their number; all others, including a null version, are
                    // grouped under ai_event.
                    if (!String.valueOf(AppVersionEnum.NEW_APP.getCode()).equals(appVersion)) {
                        billType = "ai_event";
                    }
                    // Maps each bill type to the event ids to look up for it.
                    groupByBillType.computeIfAbsent(billType, k -> new ArrayList<>(8)).add(id);
                }
            }
            // A set, so an event matched by several tracker rows is updated once.
            Set<Long> hasVchIds = new HashSet<>();
            for (Map.Entry<String, List<Long>> group : groupByBillType.entrySet()) {
                List<Long> ids = group.getValue();
                QFilter billTypeNumFilter = new QFilter("billtype.number", "=", group.getKey());
                // 查询关联事件生成的凭证，获取已生成凭证事件id
                if (ids.size() > 1998) {
                    List<List<Long>> partition = DapBuildVoucherCommonUtil.splitbatch(ids, 999);
                    for (List<Long> prtIds : partition) {
                        QFilter srcBillIdFilter = new QFilter("sourcebillid", "in", prtIds);
                        try (DataSet rows = QueryServiceHelper.queryDataSet(algoKey, "ai_daptracker", "voucherid,sourcebillid", new QFilter[]{billTypeNumFilter, srcBillIdFilter}, null)) {
                            for (Row row : rows) {
                                // 若关联凭证id不为0L，说明事件原本已经生成过凭证
                                if (row.getLong("voucherid") != 0L) {
                                    hasVchIds.add(row.getLong("sourcebillid"));
                                }
                            }
                        }
                    }
                    // Skips the single-query path below, which would otherwise query the same ids
                    // again.
                    continue;
                }
                QFilter srcBillIdFilter = new QFilter("sourcebillid", "in", ids);
                try (DataSet rows = QueryServiceHelper.queryDataSet(algoKey, "ai_daptracker", "voucherid,sourcebillid", new QFilter[]{billTypeNumFilter, srcBillIdFilter}, null)) {
                    for (Row row : rows) {
                        // 若关联凭证id不为0L，说明事件原本已经生成过凭证
                        if (row.getLong("voucherid") != 0L) {
                            hasVchIds.add(row.getLong("sourcebillid"));
                        }
                    }
                }
            }

            // Also reached when no recent events exist, since the group loop then has nothing to
            // do.
            if (hasVchIds.isEmpty()) {
                log.info("FahExtHistDataUpgradeService: There is  no data to upgrade in AI_EVENT(EXT_DATA) history data");
                return result;
            }
            // 回写事件已生成凭证状态为true
            AiEventUtil.updateHasVoucher(new ArrayList<>(hasVchIds), true);
            log.info("FahExtHistDataUpgradeService: AI_EVENT(EXT_DATA) history data upgraded success");
        } catch (Exception e) {
            // Any failure, including one in updateHasVoucher, is reported here rather than thrown
            // to the caller.
            result.setSuccess(false);
            log.info("FahExtHistDataUpgradeService: AI_EVENT(EXT_DATA) history data upgraded error");
            result.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        return result;
    }
}
