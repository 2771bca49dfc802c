/*
 * A pool of JDBC connections opened with the configured driver, connect string and user; each
 * connection is a SqlConnectionPool of resource slots. Idle connections above the minimum are
 * closed after maxIdleSeconds; at most maxConnections are open at once. The pool name that a
 * request carries is not used: every connection goes to the configured database.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class CloudConnectionPool implements ConnectionPool {

    private static final int RESOURCES_PER_CONNECTION = 8;

    private final CloudPoolParams params;
    private final Deque<SqlConnectionPool> idle = new ArrayDeque<>();
    private final Map<SqlConnectionPool, Long> idleSince = new HashMap<>();
    private int open = 0;

    public CloudConnectionPool(CloudPoolParams params) {
        this.params = params;
        try {
            Class.forName(params.driver);
        } catch (ClassNotFoundException e) {
            throw new DbException("Brak sterownika bazy danych: " + params.driver, e);
        }
        giveBack(connect());
    }

    private SqlConnectionPool connect() {
        try {
            Connection connection = DriverManager.getConnection(params.connectString, params.userName, "");
            open++;
            return new SqlConnectionPool(connection, RESOURCES_PER_CONNECTION, "[" + params.serialNo + "]", RESOURCES_PER_CONNECTION, params.logger);
        } catch (Exception e) {
            throw new DbException("Blad polaczenia z baza danych: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized PooledConnection acquire(String poolName) {
        long now = System.currentTimeMillis();
        while (idle.size() > Math.max(params.minConnections, 1)
                && now - idleSince.get(idle.peekLast()) > params.maxIdleSeconds * 1000L) {
            SqlConnectionPool old = idle.pollLast();
            idleSince.remove(old);
            old.closeConnection();
            open--;
        }
        SqlConnectionPool pool = idle.pollFirst();
        if (pool == null) {
            if (open >= params.maxConnections) {
                throw new DbException("Wszystkie polaczenia bazodanowe sa zajete");
            }
            pool = connect();
        }
        idleSince.remove(pool);
        return new PooledConnection(this, pool);
    }

    synchronized void giveBack(SqlConnectionPool pool) {
        idle.addFirst(pool);
        idleSince.put(pool, System.currentTimeMillis());
    }

    @Override
    public DbHolder openConnection(String poolName) {
        PooledConnection connection = acquire(poolName);
        return new DbHolder() {
            @Override
            public DbResource getResource() {
                return connection.pool.acquireResource();
            }

            @Override
            public void close() {
                connection.release();
            }
        };
    }

}
