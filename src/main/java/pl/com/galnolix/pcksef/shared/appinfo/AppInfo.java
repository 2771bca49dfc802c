/*
 * Program version, taken from the jar manifest when started from the built jar.
 */
package pl.com.galnolix.pcksef.shared.appinfo;

public class AppInfo {

    public static String getVersion() {
        String v = AppInfo.class.getPackage().getImplementationVersion();
        return v != null ? v : "1.0.0";
    }
}
