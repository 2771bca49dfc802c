/*
 * Holds one page of invoice statuses from a session together with the token that leads to the next
 * page. Both fields are null until set, since there is no constructor.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.status;

import java.util.ArrayList;

public class InvoiceStatusSessionModel {

    /**
     * Token kontynuacji, do wykorzystania w przypadku, gdy wyniki nie mieszczą się na jednej stronie
     */

    private String continuationToken;

    /**
     * Lista informacji o fakturach przetworzonych w sesji
     **/

    private ArrayList<InvoiceStatusModel> invoices;

    public String getContinuationToken() {

        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {

        this.continuationToken = continuationToken;
    }

    public ArrayList<InvoiceStatusModel> getInvoices() {

        return invoices;
    }

    /**
     * Stores the given list itself, so changes to it through the caller show through getInvoices.
     */
    public void setInvoices(ArrayList<InvoiceStatusModel> invoices) {

        this.invoices = invoices;
    }
}
