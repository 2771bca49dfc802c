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

    /** The short name under which the token manager compares database kinds. */
    interface DbType {
        DatabaseType MYSQL = DatabaseType.MYSQL;
        DatabaseType POSTGRESQL = DatabaseType.POSTGRESQL;
    }

    DbResource acquireResource() throws DbException;

    void closeConnection();
}
