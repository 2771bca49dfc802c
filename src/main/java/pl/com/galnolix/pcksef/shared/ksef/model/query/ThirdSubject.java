/*
 * A third subject of an invoice in the invoice metadata: identifier, name and role number.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.query;

public class ThirdSubject {

    /** A typed identifier (Nip, InternalId, ...). */
    public static class Identifier {
        private String type;
        private String value;

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    private Identifier identifier;
    private String name;
    private int role;

    public Identifier getIdentifier() { return identifier; }
    public void setIdentifier(Identifier identifier) { this.identifier = identifier; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
}
