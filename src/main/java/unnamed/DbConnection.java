/*
 * One database session as the import service uses it: queries with named parameters (":dName"),
 * the transaction calls, and the dialect facts that choose the SQL.
 */
package unnamed;

import java.util.ArrayList;

public interface DbConnection {

    QueryResult query(String sql, ArrayList params, Object options, boolean close);

    /** The first row of the query, or null when it returns none. */
    ResultRow queryOne(String sql, ArrayList params, Object options, boolean close);

    void begin();

    void commit();

    void rollback();

    boolean inTransaction();

    DbPool.DatabaseType getDbType();

    boolean hasFunction(String name);

    void close();
}
