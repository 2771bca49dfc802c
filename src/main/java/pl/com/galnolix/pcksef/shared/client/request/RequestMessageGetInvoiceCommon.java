/*
 * Adds a single invoice-details value to the fields inherited from RequestHeader, for requests
 * that share those details.
 */
package pl.com.galnolix.pcksef.shared.client.request;

import unnamed.InvoiceDetails;

/**
 * Bazowa klasa zawierająca pola wspólne dla różnych klas żądań z grupy InvoiceDetails
 */
public class RequestMessageGetInvoiceCommon extends RequestHeader {

    /**
     * Starts null, so a request built without setDetails carries no details.
     */
    private InvoiceDetails details = null;


    /**
     * @return the details
     */
    public InvoiceDetails getDetails() {
        return details;
    }


    /**
     * @param details the details to set
     */
    public void setDetails(InvoiceDetails details) {
        this.details = details;
    }

}
