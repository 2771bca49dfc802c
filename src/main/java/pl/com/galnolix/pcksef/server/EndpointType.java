/*
 * Paths of the server's endpoints. Test is the path on which the shop program tries the send
 * without the subscription stopping it.
 */
package pl.com.galnolix.pcksef.server;

public enum EndpointType {
    SendInvoice("/api/sendInvoice"),
    Test("/api/test/sendInvoice");

    private final String value;

    EndpointType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
