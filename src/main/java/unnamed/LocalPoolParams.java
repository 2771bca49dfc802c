/*
 * Settings of the local connection pool; the database itself comes from DbConnectionInfo.
 */
package unnamed;

public class LocalPoolParams {
    public AppLogger logger;
    public int maxIdleSeconds;
    public int checkIntervalSeconds;
    public int minConnections;
    public int maxConnections;
}
