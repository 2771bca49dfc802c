/*
 * Builds the local connection pool from the pool settings and the database of DbConnectionInfo.
 */
package unnamed;

public class LocalConnectionPoolFactory {

    /**
     * Copies the connection facts (driver, user name, connect string, serial number) from info,
     * and the logger, idle time, check interval and connection limits from params, into a fresh
     * CloudPoolParams. Nothing is checked here, and each call builds a new pool.
     */
    public static ConnectionPool create(LocalPoolParams params, DbConnectionInfo info) {
        CloudPoolParams poolParams = new CloudPoolParams();
        poolParams.driver = info.driver;
        poolParams.userName = info.userName;
        poolParams.connectString = info.connectString;
        poolParams.serialNo = info.serialNo;
        poolParams.logger = params.logger;
        poolParams.maxIdleSeconds = params.maxIdleSeconds;
        poolParams.checkIntervalSeconds = params.checkIntervalSeconds;
        poolParams.minConnections = params.minConnections;
        poolParams.maxConnections = params.maxConnections;
        return new CloudConnectionPool(poolParams);
    }
}
