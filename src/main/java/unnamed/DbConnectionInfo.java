/*
 * Where the database is: the JDBC driver class, the connect string, the user and the serial of
 * the database as the config gives them.
 */
package unnamed;

public class DbConnectionInfo {
    final String driver;
    final String serialNo;
    final String userName;
    final String connectString;

    DbConnectionInfo(String driver, String serialNo, String userName, String connectString) {
        this.driver = driver;
        this.serialNo = serialNo;
        this.userName = userName;
        this.connectString = connectString;
    }
}
