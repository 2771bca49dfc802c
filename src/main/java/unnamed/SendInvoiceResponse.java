/*
 * The answer to sending an invoice in a session (202 with the invoice's reference number), with
 * the hash of the sent invoice and, once read, its KSeF number.
 */
package unnamed;

import pl.com.galnolix.pcksef.shared.ksef.model.invoice.InvoiceAcceptedModel;

public class SendInvoiceResponse extends ApiResult {

    private InvoiceAcceptedModel accepted;
    private String invoiceHash = "";

    public InvoiceAcceptedModel getAccepted() {
        return accepted;
    }

    void setAccepted(InvoiceAcceptedModel accepted) {
        this.accepted = accepted;
    }

    public String getInvoiceHash() {
        return invoiceHash;
    }

    void setInvoiceHash(String invoiceHash) {
        this.invoiceHash = invoiceHash;
    }
}
