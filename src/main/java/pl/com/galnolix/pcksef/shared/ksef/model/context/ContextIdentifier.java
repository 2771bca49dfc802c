/*
 * The identifier of a session's context: its type (Nip, InternalId, ...) and value.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context;

public class ContextIdentifier {

    private String type;
    private String value;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
