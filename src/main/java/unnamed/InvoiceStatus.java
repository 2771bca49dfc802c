/*
 * States of an import order, kept in the order document's status column.
 */
package unnamed;

public enum InvoiceStatus {
    /**
     * These numbers are what the status column holds, so changing one would misread stored orders.
     */
    spzNowe(0),
    spzWTrakcie(1),
    spzPobrane(2),
    spzZakonczone(3),
    spzBladPrzetwarzania(4);

    private final int code;

    InvoiceStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * Searches the five values in turn: 2 gives spzPobrane, and any code outside 0..4 throws
     * IllegalArgumentException.
     */
    public static InvoiceStatus fromCode(int code) {
        for (InvoiceStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("Nieznany status zlecenia importu: " + code);
    }
}
