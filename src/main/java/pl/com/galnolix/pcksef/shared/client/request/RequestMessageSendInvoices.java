/*
 * Carries a batch of invoices to send, together with the KSeF session token and
 * token-authorisation data, on top of the inherited RequestHeader fields. None of the fields is
 * initialised, so the invoice list, session token and auth data stay null until their setters run.
 */
package pl.com.galnolix.pcksef.shared.client.request;

import java.util.ArrayList;

/**
 * Wysłanie faktur do repozytorium KSeF.
 */
public class RequestMessageSendInvoices extends RequestHeader {

    private String sessionToken; // token sesji KSeF

    /**
     * Dane tokenu KSeF w przypadku uwierzytelniania tokenem KSeF
     **/

    private RequestMessageAuthToken authToken;

    /**
     * Lista faktur do wysłania
     **/

    private ArrayList<BatchInvoiceData> invoices;

    public String getSessionToken() {

        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {

        this.sessionToken = sessionToken;
    }

    public RequestMessageAuthToken getAuthToken() {

        return authToken;
    }

    public void setAuthToken(RequestMessageAuthToken authToken) {

        this.authToken = authToken;
    }

    public ArrayList<BatchInvoiceData> getInvoices() {

        return invoices;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list are seen
     * through getInvoices.
     */
    public void setInvoices(ArrayList<BatchInvoiceData> invoices) {

        this.invoices = invoices;
    }

}
