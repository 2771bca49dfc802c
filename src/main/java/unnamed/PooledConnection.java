/*
 * A connection taken from a ConnectionPool: connection() gives a session on it, release() gives
 * the connection back to the pool.
 */
package unnamed;

public class PooledConnection {

    private final CloudConnectionPool owner;
    final SqlConnectionPool pool;

    PooledConnection(CloudConnectionPool owner, SqlConnectionPool pool) {
        this.owner = owner;
        this.pool = pool;
    }

    public DbConnection connection() {
        return pool.acquireResource();
    }

    public void release() {
        owner.giveBack(pool);
    }
}
