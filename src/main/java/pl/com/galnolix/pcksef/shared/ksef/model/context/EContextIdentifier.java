/*
 * Kinds of context identifiers of a KSeF session.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context;

public enum EContextIdentifier {
    ciNip("Nip"),
    ciInternalId("InternalId"),
    ciNipVatUe("NipVatUe");

    private final String type;

    EContextIdentifier(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
