// Stand-in for the host platform's transaction handle: commits at close the connection
// that the first DB call in it opened, or rolls it back.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {

    public Connection connection;
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        TX.CURRENT.remove();
        if (connection == null) {
            return;
        }
        try (Connection con = connection) {
            if (rollback) {
                con.rollback();
            } else {
                con.commit();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
