/*
 * A pool of database resources on one connection, as SqlConnectionPool implements it, with the
 * database kinds that the SQL dialect choices depend on.
 */
package unnamed;

public interface DbPool {

    enum DatabaseType {
        POSTGRESQL,
        MS_SQL_SERVER,
        MYSQL,
        SYBASE
    }

    DbResource acquireResource() throws DbException;

    void closeConnection();
}
