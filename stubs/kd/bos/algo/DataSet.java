// Stand-in for the host platform's data set: the rows of a query, read whole when it runs.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final Iterator<Row> rows;

    public DataSet(ResultSet resultSet) throws SQLException {
        List<Row> list = new ArrayList<>();
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> values = new HashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                values.put(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
            }
            list.add(new Row(values));
        }
        rows = list.iterator();
    }

    public Iterator<Row> iterator() {
        return this;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    /**
     * Closing does nothing in this stub, as the constructor already read every row; the platform's
     * data set frees its resources here.
     */
    public void close() {
    }
}
