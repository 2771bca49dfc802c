/*
 * The content of an answer: the message and details, the KSeF references and links of a sent
 * invoice, the KSeF content and the errors.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

import java.util.ArrayList;

/**
 * Gathers every field an answer may carry: message and details, KSeF reference numbers, invoice
 * links and hash, an offline certificate flag, the KSeF content and a list of errors. All fields
 * start null and have plain getters and setters, so a caller sets only the ones its answer needs.
 */
public class ResponseMessageContent {

    private String message;
    private String details;
    private String referenceNumber;
    private String elementReferenceNumber;
    private String invoiceLink;
    private String invoiceVendorLink;
    private String invoiceHash;
    /**
     * A Boolean object, so besides true and false it can stay null when the answer says nothing
     * about a certificate.
     */
    private Boolean hasOfflineCertificate;
    /**
     * Declared by IKsefContent, so it can hold a KsefContentInvoiceAccepted with KSeF's acceptance
     * or a KsefContentException with KSeF's error.
     */
    private IKsefContent ksefContent;
    /**
     * Each entry is a ResponseMassageException with a text code.
     */
    private ArrayList<ResponseMassageException> exceptions;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
    public String getReferenceNumber() { return referenceNumber; }
    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
    public String getElementReferenceNumber() { return elementReferenceNumber; }
    public void setElementReferenceNumber(String number) { this.elementReferenceNumber = number; }
    public String getInvoiceLink() { return invoiceLink; }
    public void setInvoiceLink(String invoiceLink) { this.invoiceLink = invoiceLink; }
    public String getInvoiceVendorLink() { return invoiceVendorLink; }
    public void setInvoiceVendorLink(String link) { this.invoiceVendorLink = link; }
    public String getInvoiceHash() { return invoiceHash; }
    public void setInvoiceHash(String invoiceHash) { this.invoiceHash = invoiceHash; }
    public Boolean getHasOfflineCertificate() { return hasOfflineCertificate; }
    public void setHasOfflineCertificate(Boolean has) { this.hasOfflineCertificate = has; }
    public IKsefContent getKsefContent() { return ksefContent; }
    public void setKsefContent(IKsefContent ksefContent) { this.ksefContent = ksefContent; }
    public ArrayList<ResponseMassageException> getExceptions() { return exceptions; }
    public void setExceptions(ArrayList<ResponseMassageException> exceptions) { this.exceptions = exceptions; }
}
