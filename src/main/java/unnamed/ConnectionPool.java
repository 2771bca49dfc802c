/*
 * The pool of database connections that the server and its handlers share; the name selects the
 * database (empty for the configured one).
 */
package unnamed;

public interface ConnectionPool {

    PooledConnection acquire(String poolName);

    DbHolder openConnection(String poolName);
}
