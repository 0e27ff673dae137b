// Stand-in for the host platform's database access: JDBC on the URL of system property "db.url.<route key>".
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class DB {

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return run(route, sql.sql.toString(), ps -> handler.handle(ps.executeQuery()), sql.params.toArray());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return query(route, sql, DataSet::new);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, new SqlBuilder().append(sql));
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        run(route, sql, PreparedStatement::execute, params);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(route, sql, ps -> {
            for (Object[] params : paramsList) {
                setParams(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    private interface Work<T> {
        T run(PreparedStatement ps) throws SQLException;
    }

    private static <T> T run(DBRoute route, String sql, Work<T> work, Object... params) {
        TXHandle tx = TX.current();
        try {
            Connection con = tx == null ? null : tx.connection;
            if (con == null) {
                con = DriverManager.getConnection(System.getProperty("db.url." + route.key));
                if (tx != null) {
                    con.setAutoCommit(false);
                    tx.connection = con;
                }
            }
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                setParams(ps, params);
                return work.run(ps);
            } finally {
                if (tx == null) {
                    con.close();
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setParams(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
