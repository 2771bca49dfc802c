/*
 * Whose KSeF token an authorization names: the general one, a user's, a shop's or a
 * workstation's.
 */
package pl.com.galnolix.pcksef.shared.client.request;

public enum EKsefAuthTokenType {
    kattNone(0),
    kattUser(1),
    kattShop(2),
    kattWorkstation(3);

    private final int kod;

    EKsefAuthTokenType(int kod) {
        this.kod = kod;
    }

    public int getKod() {
        return kod;
    }
}
