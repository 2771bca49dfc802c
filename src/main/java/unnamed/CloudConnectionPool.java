/*
 * A pool of JDBC connections opened with the configured driver, connect string and user; each
 * connection is a SqlConnectionPool of resource slots. Idle connections above the minimum are
 * closed after maxIdleSeconds; at most maxConnections are open at once. A non-empty pool name
 * (the database that a request names) is the catalog that the connection works on, and idle
 * connections are kept per name; an empty name keeps the connect string's database.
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
    private final Map<String, Deque<SqlConnectionPool>> idle = new HashMap<>();
    private final Map<SqlConnectionPool, Long> idleSince = new HashMap<>();
    private final Map<SqlConnectionPool, String> names = new HashMap<>();
    private int open = 0;

    public CloudConnectionPool(CloudPoolParams params) {
        this.params = params;
        try {
            Class.forName(params.driver);
        } catch (ClassNotFoundException e) {
            throw new DbException("Brak sterownika bazy danych: " + params.driver, e);
        }
        giveBack(connect(""));
    }

    private SqlConnectionPool connect(String name) {
        try {
            Connection connection = DriverManager.getConnection(params.connectString, params.userName, "");
            if (!name.isEmpty()) {
                connection.setCatalog(name);
            }
            open++;
            SqlConnectionPool pool = new SqlConnectionPool(connection, RESOURCES_PER_CONNECTION, "[" + params.serialNo + "]", RESOURCES_PER_CONNECTION, params.logger);
            names.put(pool, name);
            return pool;
        } catch (Exception e) {
            throw new DbException("Blad polaczenia z baza danych: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized PooledConnection acquire(String poolName) {
        String name = poolName == null ? "" : poolName;
        long now = System.currentTimeMillis();
        for (Deque<SqlConnectionPool> queue : idle.values()) {
            while (queue.size() > Math.max(params.minConnections, 1)
                    && now - idleSince.get(queue.peekLast()) > params.maxIdleSeconds * 1000L) {
                close(queue.pollLast());
            }
        }
        SqlConnectionPool pool = idle.computeIfAbsent(name, key -> new ArrayDeque<>()).pollFirst();
        if (pool == null) {
            // a connection idle under another name makes room for this one
            for (Deque<SqlConnectionPool> queue : idle.values()) {
                if (open >= params.maxConnections && !queue.isEmpty()) {
                    close(queue.pollLast());
                }
            }
            if (open >= params.maxConnections) {
                throw new DbException("Wszystkie polaczenia bazodanowe sa zajete");
            }
            pool = connect(name);
        }
        idleSince.remove(pool);
        return new PooledConnection(this, pool);
    }

    private void close(SqlConnectionPool pool) {
        idleSince.remove(pool);
        names.remove(pool);
        pool.closeConnection();
        open--;
    }

    synchronized void giveBack(SqlConnectionPool pool) {
        idle.computeIfAbsent(names.get(pool), key -> new ArrayDeque<>()).addFirst(pool);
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
