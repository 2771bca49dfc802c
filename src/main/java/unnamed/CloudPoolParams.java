/*
 * Settings of a connection pool built straight from the config's database entries.
 */
package unnamed;

public class CloudPoolParams {
    public String driver;
    public String userName;
    public String connectString;
    public String serialNo;
    public AppLogger logger;
    public int maxIdleSeconds;
    public int checkIntervalSeconds;
    public int minConnections;
    public int maxConnections;
}
