/*
 * One slot taken from a SqlConnectionPool; release (or close) gives the slot back.
 */
package unnamed;

public interface DbResource extends DbConnection, AutoCloseable {

    /** Runs the statement; params is a QueryParams entry, a list of them, or null. */
    QueryResult executeQuery(String sql, Object params, Object options, boolean close);

    void release();

    @Override
    void close();
}
