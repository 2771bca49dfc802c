/*
 * The rows of one query, read forward. next moves to the next row.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class QueryResult implements AutoCloseable {

    /**
     * Closing the statement in close also frees this result set, because JDBC closes a statement's
     * current result set along with it.
     */
    private final Statement statement;
    private final ResultSet resultSet;
    /**
     * Holds the row that next read last; it is null before the first call and after next has
     * returned false.
     */
    private ResultRow row;

    QueryResult(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() {
        // Cleared first, so getRow gives null once the rows run out, and also when the statement
        // produced no result set, as an update does.
        row = null;
        if (resultSet == null) {
            return false;
        }
        try {
            if (!resultSet.next()) {
                return false;
            }
            ResultSetMetaData meta = resultSet.getMetaData();
            row = new ResultRow();
            // Columns are keyed by label, not by table column name, so an alias such as LastId is
            // the name callers look the value up by.
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i), resultSet.getObject(i));
            }
            return true;
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    public ResultRow getRow() {
        return row;
    }

    @Override
    public void close() {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            // nothing left to free
        }
    }
}
