/*
 * Builds DbConnectionInfo from the config's Drivers, SerialNo, UserName and ConnectString entries.
 */
package unnamed;

public class DbConnectionInfoFactory {

    public static DbConnectionInfo create(String driver, String serialNo, String userName, String connectString) {
        return new DbConnectionInfo(driver.trim(), serialNo.trim(), userName.trim(), connectString.trim());
    }
}
