/*
 * Facts of the running server that the documents it writes carry.
 */
package pl.com.galnolix.pcksef.server;

public class ServerContext {

    /** Owner (Dok.Wlasciciel) of the documents that the server writes itself: 0, no user. */
    private static final Integer SERVER_OWNER_ID = 0;

    public static Integer ownerId() {
        return SERVER_OWNER_ID;
    }
}
