/*
 * Which date the invoice query's range applies to (TypDatyOd setting), as the KSeF query filter
 * names it.
 */
package unnamed;

public enum InvoiceType {
    kidtIssue("Issue"),
    kidtInvoicing("Invoicing"),
    kidtPermanentStorage("PermanentStorage");

    private final String code;

    InvoiceType(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }

    /** The type of the setting's text (code or number 0..2); anything else is the invoicing date. */
    public static InvoiceType fromText(String text) {
        for (InvoiceType type : values()) {
            if (type.code.equalsIgnoreCase(text) || String.valueOf(type.ordinal()).equals(text)) {
                return type;
            }
        }
        return kidtInvoicing;
    }
}
