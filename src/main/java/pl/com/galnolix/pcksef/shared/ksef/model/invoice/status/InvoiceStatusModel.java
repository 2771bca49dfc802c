/*
 * Holds the processing status of one invoice: its ordinal number, invoice and KSeF numbers,
 * reference number, hash, file name, several date-time strings, a UPO download link, the invoicing
 * mode and a nested InvoiceStatus. The constructor sets every field to a non-null default, so a
 * fresh object prints and reads without nulls. Dates are stored as raw strings; only the
 * acquisition date has a helper that parses it, through JsonUtil.parseDate, into epoch
 * milliseconds. toString prints every field on its own labelled line for logging.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.status;

import unnamed.JsonUtil;

public class InvoiceStatusModel {

    /**
     * Numer porządkowy
     **/

    private int ordinalNumber;

    /**
     * Numer faktury
     **/

    private String invoiceNumber;

    /**
     * Numer KSeF nadawany fakturze w KSeF
     **/

    private String ksefNumber;

    /**
     * Numer referencyjny faktury
     **/

    private String referenceNumber;

    /**
     * Skrót faktury
     **/

    private String invoiceHash;

    /**
     * Nazwa pliku
     **/

    private String invoiceFileName;

    /**
     * Data i godzina przyjęcia faktury do systemu
     **/

    private String acquisitionDate;

    /**
     * Data i godzina nadania fakturze numeru KSeF
     **/

    private String invoicingDate;

    /**
     * Data i czas trwałego zapisu
     **/

    private String permanentStorageDate;

    /**
     * Link do dokumentu UPO
     **/

    private String upoDownloadUrl;

    /**
     * Tryb fakturowania
     **/

    private String invoicingMode;

    /**
     * Status przetwarzania pojedynczej faktury
     **/

    private InvoiceStatus status;

    /**
     * All strings start as "" and the ordinal number as 0. The status is assigned directly instead
     * of through setStatus, which gives the same result.
     */
    public InvoiceStatusModel() {

        setOrdinalNumber(0);

        setInvoiceNumber("");

        setKsefNumber("");

        setReferenceNumber("");

        setInvoiceHash("");

        setInvoiceFileName("");

        setAcquisitionDate("");

        setInvoicingDate("");

        setPermanentStorageDate("");

        setUpoDownloadUrl("");

        setInvoicingMode("");

        // A fresh InvoiceStatus means getStatus returns an object even when no status was ever
        // set.
        status = new InvoiceStatus();

    }

    public int getOrdinalNumber() {

        return ordinalNumber;
    }

    public void setOrdinalNumber(int ordinalNumber) {

        this.ordinalNumber = ordinalNumber;
    }

    public String getInvoiceNumber() {

        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {

        this.invoiceNumber = invoiceNumber;
    }

    public String getKsefNumber() {

        return ksefNumber;
    }

    public void setKsefNumber(String ksefNumber) {

        this.ksefNumber = ksefNumber;
    }

    public String getReferenceNumber() {

        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {

        this.referenceNumber = referenceNumber;
    }

    public String getInvoiceHash() {

        return invoiceHash;
    }

    public void setInvoiceHash(String invoiceHash) {

        this.invoiceHash = invoiceHash;
    }

    public String getInvoiceFileName() {

        return invoiceFileName;
    }

    public void setInvoiceFileName(String invoiceFileName) {

        this.invoiceFileName = invoiceFileName;
    }

    public String getAcquisitionDate() {

        return acquisitionDate;
    }

    public void setAcquisitionDate(String acquisitionDate) {

        this.acquisitionDate = acquisitionDate;
    }

    public String getInvoicingDate() {

        return invoicingDate;
    }

    public void setInvoicingDate(String invoicingDate) {

        this.invoicingDate = invoicingDate;
    }

    public String getPermanentStorageDate() {

        return permanentStorageDate;
    }

    public void setPermanentStorageDate(String permanentStorageDate) {

        this.permanentStorageDate = permanentStorageDate;
    }

    public String getUpoDownloadUrl() {

        return upoDownloadUrl;
    }

    public void setUpoDownloadUrl(String upoDownloadUrl) {

        this.upoDownloadUrl = upoDownloadUrl;
    }

    public String getInvoicingMode() {

        return invoicingMode;
    }

    public void setInvoicingMode(String invoicingMode) {

        this.invoicingMode = invoicingMode;
    }

    public InvoiceStatus getStatus() {

        return status;
    }

    /**
     * Accepts null, in which case toString prints an empty status section.
     */
    public void setStatus(InvoiceStatus status) {

        this.status = status;
    }

    /**
     * Parses the acquisition date and returns it as milliseconds since the epoch. It reads only
     * acquisitionDate; the other date strings have no such helper.
     */
    public long getAcquisitionDateAsTimeStamp() {

        return JsonUtil.parseDate(getAcquisitionDate()).toInstant().toEpochMilli();
    }

    /**
     * Each field goes on its own "name: value" line. A null value in a checked field leaves its
     * label with nothing after it. For example, with only the defaults set, every line ends right
     * after its label except "ordinalNumber: 0".
     */
    @Override
    public String toString() {

        StringBuilder strBuf = new StringBuilder();

        // The first three lines append without null checks, so a null invoice or KSeF number set
        // later would print as the text "null".
        strBuf.append("ordinalNumber: ").append(getOrdinalNumber()).append("\n");

        strBuf.append("invoiceNumber: ").append(getInvoiceNumber()).append("\n");

        strBuf.append("ksefNumber: ").append(getKsefNumber()).append("\n");

        strBuf.append("referenceNumber: ");

        if (getReferenceNumber() != null) {

            strBuf.append(getReferenceNumber());
        }

        strBuf.append("\n");

        strBuf.append("invoiceHash: ");

        if (getInvoiceHash() != null) {

            strBuf.append(getInvoiceHash());
        }

        strBuf.append("\n");

        strBuf.append("invoiceFileName: ");

        if (getInvoiceFileName() != null) {

            strBuf.append(getInvoiceFileName());
        }

        strBuf.append("\n");

        strBuf.append("acquisitionDate: ");

        if (getAcquisitionDate() != null) {

            strBuf.append(getAcquisitionDate());
        }

        strBuf.append("\n");


        strBuf.append("invoicingDate: ");

        if (getInvoicingDate() != null) {

            strBuf.append(getInvoicingDate());
        }

        strBuf.append("\n");


        strBuf.append("permanentStorageDate: ");

        if (getPermanentStorageDate() != null) {

            strBuf.append(getPermanentStorageDate());
        }

        strBuf.append("\n");


        strBuf.append("upoDownloadUrl: ");

        if (getUpoDownloadUrl() != null) {

            strBuf.append(getUpoDownloadUrl());
        }

        strBuf.append("\n");


        strBuf.append("invoicingMode: ");

        if (getInvoicingMode() != null) {

            strBuf.append(getInvoicingMode());
        }

        strBuf.append("\n");

        // The status label takes a line of its own, then the status text follows, then a final
        // newline, so the nested status appears below its label.
        strBuf.append("Status: ");

        strBuf.append("\n");

        if (getStatus() != null) {

            strBuf.append(getStatus());
        }

        strBuf.append("\n");

        return strBuf.toString();
    }
}
