/*
 * KSeF's acceptance of an invoice sent in a session: the invoice's reference number and, once
 * KSeF has processed it, its KSeF number.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice;

public class InvoiceAcceptedModel {

    private String referenceNumber;
    private String ksefNumber;

    public String getReferenceNumber() { return referenceNumber; }
    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
    public String getKsefNumber() { return ksefNumber; }
    public void setKsefNumber(String ksefNumber) { this.ksefNumber = ksefNumber; }

    @Override
    public String toString() {
        return "referenceNumber=" + referenceNumber + ", ksefNumber=" + ksefNumber;
    }
}
