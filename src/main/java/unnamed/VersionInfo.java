/*
 * The program version that the import service writes to the database settings.
 */
package unnamed;

import pl.com.galnolix.pcksef.shared.appinfo.AppInfo;

public class VersionInfo {

    public String version() {
        return AppInfo.getVersion();
    }
}
