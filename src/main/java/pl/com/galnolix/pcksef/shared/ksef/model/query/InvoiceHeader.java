/*
 * The metadata of one invoice as KSeF lists it in an invoice query and in a package's
 * _metadata.json.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.query;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds the metadata of one invoice as plain data: numbers, dates, the seller's NIP, amounts,
 * currency, mode, type, hash, an attachment flag and a list of ThirdSubject entries. Every field
 * has a getter and a setter; nothing here validates, parses or derives a value.
 */
public class InvoiceHeader {

    private String ksefNumber;
    private String invoiceNumber;
    /**
     * Dates stay as the text they arrive in; nothing here parses or compares them.
     */
    private String issueDate;
    private String invoicingDate;
    private String acquisitionDate;
    private String sellerNip;
    /**
     * BigDecimal keeps the amount exactly as given; AmountFormatter.format renders it with two
     * decimals, half-up, so 12.345 becomes 12.35 and a null amount becomes 0.00.
     */
    private BigDecimal netAmount;
    private BigDecimal vatAmount;
    private BigDecimal grossAmount;
    private String currency;
    /**
     * Kept as text; EInvoiceMode.fromValue maps it ignoring case, so "OFFLINE" is offline while
     * null or any other value is online.
     */
    private String invoicingMode;
    private String invoiceType;
    private String invoiceHash;
    /**
     * A primitive, so it reads false unless set to true.
     */
    private boolean hasAttachment;
    /**
     * Null until set; each entry's role number maps through ERolaPodmiotuTrzeciego.fromInt, so 4
     * gives rolaptDodatkowyNabywca and an unlisted 99 gives rolaptNieznana.
     */
    private ArrayList<ThirdSubject> thirdSubjects;

    public String getKsefNumber() { return ksefNumber; }
    public void setKsefNumber(String ksefNumber) { this.ksefNumber = ksefNumber; }
    public String getInvoiceNumber() { return invoiceNumber; }
    public void setInvoiceNumber(String invoiceNumber) { this.invoiceNumber = invoiceNumber; }
    public String getIssueDate() { return issueDate; }
    public void setIssueDate(String issueDate) { this.issueDate = issueDate; }
    public String getInvoicingDate() { return invoicingDate; }
    public void setInvoicingDate(String invoicingDate) { this.invoicingDate = invoicingDate; }
    public String getAcquisitionDate() { return acquisitionDate; }
    public void setAcquisitionDate(String acquisitionDate) { this.acquisitionDate = acquisitionDate; }
    public String getSellerNip() { return sellerNip; }
    public void setSellerNip(String sellerNip) { this.sellerNip = sellerNip; }
    public BigDecimal getNetAmount() { return netAmount; }
    public void setNetAmount(BigDecimal netAmount) { this.netAmount = netAmount; }
    public BigDecimal getVatAmount() { return vatAmount; }
    public void setVatAmount(BigDecimal vatAmount) { this.vatAmount = vatAmount; }
    public BigDecimal getGrossAmount() { return grossAmount; }
    public void setGrossAmount(BigDecimal grossAmount) { this.grossAmount = grossAmount; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getInvoicingMode() { return invoicingMode; }
    public void setInvoicingMode(String invoicingMode) { this.invoicingMode = invoicingMode; }
    public String getInvoiceType() { return invoiceType; }
    public void setInvoiceType(String invoiceType) { this.invoiceType = invoiceType; }
    public String getInvoiceHash() { return invoiceHash; }
    public void setInvoiceHash(String invoiceHash) { this.invoiceHash = invoiceHash; }
    public boolean isHasAttachment() { return hasAttachment; }
    public void setHasAttachment(boolean hasAttachment) { this.hasAttachment = hasAttachment; }
    public ArrayList<ThirdSubject> getThirdSubjects() { return thirdSubjects; }
    public void setThirdSubjects(ArrayList<ThirdSubject> thirdSubjects) { this.thirdSubjects = thirdSubjects; }
}
