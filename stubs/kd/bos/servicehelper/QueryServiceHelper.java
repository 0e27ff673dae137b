// Stand-in for the host platform's ORM query: an entity is the table of that name on the route its prefix
// names ("ai_daptracker" on "ai"); a property path is the column with '.' written '_'.
package kd.bos.servicehelper;

import java.util.Collection;
import java.util.Collections;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        SqlBuilder sql = new SqlBuilder().append("select " + selectFields + " from " + entityName + " where 1 = 1");
        for (QFilter filter : filters) {
            String column = " and " + filter.property.replace('.', '_');
            if ("in".equals(filter.cp)) {
                Collection<?> values = (Collection<?>) filter.value;
                sql.append(column + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")", values.toArray());
            } else {
                sql.append(column + " " + filter.cp + " ?", filter.value);
            }
        }
        if (orderBys != null) {
            sql.append(" order by " + orderBys);
        }
        return DB.queryDataSet(algoKey, DBRoute.of(entityName.substring(0, entityName.indexOf('_'))), sql);
    }
}
