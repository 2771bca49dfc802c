/*
 * How an invoice reached KSeF (invoicingMode of the invoice metadata).
 */
package pl.com.galnolix.pcksef.shared.ksef.model.query;

public enum EInvoiceMode {
    imOnline("Online"),
    imOffline("Offline");

    private final String value;

    EInvoiceMode(String value) {
        this.value = value;
    }

    /** The mode of the text, ignoring case; anything else is online. */
    public static EInvoiceMode fromValue(String text) {
        return imOffline.value.equalsIgnoreCase(text) ? imOffline : imOnline;
    }
}
