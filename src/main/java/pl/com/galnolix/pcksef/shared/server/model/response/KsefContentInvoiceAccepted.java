/*
 * KSeF's acceptance of a sent invoice, passed on to the shop program.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

import pl.com.galnolix.pcksef.shared.ksef.model.invoice.InvoiceAcceptedModel;

public class KsefContentInvoiceAccepted implements IKsefContent {

    private InvoiceAcceptedModel invoiceAccepted;

    public InvoiceAcceptedModel getInvoiceAccepted() {
        return invoiceAccepted;
    }

    public void setInvoiceAccepted(InvoiceAcceptedModel invoiceAccepted) {
        this.invoiceAccepted = invoiceAccepted;
    }
}
