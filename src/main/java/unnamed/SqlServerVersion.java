/*
 * Microsoft SQL Server versions recognised by major version number.
 */
package unnamed;

public enum SqlServerVersion {
    UNKNOW_VERSION,
    MS_2000,
    MS_2005,
    MS_2010
}
