/*
 * One invoice read from a KSeF package, as saveInvoiceDoc stores it: the document's numbers,
 * dates and amounts, the counterparty found for its seller, and the other facts of the invoice
 * as document texts under their meanings.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class InvoiceRecord {

    /**
     * Holds one text per meaning number. A TreeMap makes texts() list them in ascending meaning
     * order, and a later setter for the same meaning replaces the earlier value.
     */
    private final Map<Integer, String> textValues = new TreeMap<>();
    private String invoiceNumber;
    private String ksefNumber;
    private String nip;
    private String currency;
    /**
     * Both amounts start at zero, so grossValue() is 0 until they are set.
     */
    private BigDecimal netValue = BigDecimal.ZERO;
    private BigDecimal vatValue = BigDecimal.ZERO;
    private String issueDate;
    private String saleDate;
    private String acquisitionDate;
    private String xml;
    private String comment;
    private String[] recipientInternalIds;
    private Integer counterpartyId;
    private Integer paramsDocId;
    private Integer codeA;
    private Integer codeB;
    private int invoiceType;
    private int kindCode;
    private int quantity;
    private int paymentDays;
    private boolean online;
    private boolean hasAttachment;

    /**
     * Null or empty values are skipped, leaving any earlier text for that meaning in place. For
     * example, setKsefNumber("") empties the field but keeps the old text under 311.
     */
    private void text(int meaning, String value) {
        if (value != null && !value.isEmpty()) {
            textValues.put(meaning, value);
        }
    }

    public String ksefNumber() { return ksefNumber; }
    /**
     * Each setter that records a text keeps the field and the text under its meaning in step.
     */
    public void setKsefNumber(String number) { ksefNumber = number; text(311, number); }
    public String docNumber() { return invoiceNumber; }
    public void setInvoiceNumber(String number) { invoiceNumber = number; text(323, number); }
    public String nip() { return nip; }
    public void setNip(String nip) { this.nip = nip; }
    /**
     * Unlike setNip, which only sets the field, this also records the id as text 330.
     */
    public void setSellerId(String sellerId) { nip = sellerId; text(330, sellerId); }
    public void setSellerName(String name) { text(331, name); }
    public void setCounterpartyName(String name) { text(332, name); }
    /**
     * Joins in the order id, name, address, not the parameter order: ("a", "1", "N") gives "1; N;
     * a". A null part is written as "null", so a text is always stored.
     */
    public void setBuyer(String address, String id, String name) { text(333, String.join("; ", id, name, address)); }
    public void setThirdParty(String address, String id, String name) { text(334, String.join("; ", id, name, address)); }
    public void setRecipientId(String id) { text(335, id); }
    public void setRecipientName(String name) { text(336, name); }
    public void setRecipientRole(String role) { text(337, role); }
    public void setJstRecipientId(String id) { text(338, id); }
    public void setJstRecipientName(String name) { text(339, name); }
    public void setJstRecipientRole(String role) { text(340, role); }
    public void setVatGroupRecipientId(String id) { text(341, id); }
    public void setVatGroupRecipientName(String name) { text(342, name); }
    public void setVatGroupRecipientRole(String role) { text(343, role); }
    public void setEmployeeId(String id) { text(344, id); }
    public void setEmployeeName(String name) { text(345, name); }
    public void setEmployeeRole(String role) { text(346, role); }
    public void setHash(String hash) { text(347, hash); }
    /**
     * Records only text 328; no date field keeps this value.
     */
    public void setInvoicingDate(String date) { text(328, date); }
    public void setPaymentMethod(String method) { text(348, method); }
    public void setCounterValue(String value) { text(349, value); }
    public void setCorrectedInvoiceNr(String number) { text(350, number); }
    public void setCorrectedKsefNr(String number) { text(351, number); }
    public String currency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public BigDecimal netValue() { return netValue; }
    /**
     * Accepts a decimal comma: "12,50" becomes 12.50. A null amount throws NullPointerException,
     * and text that is not a number throws NumberFormatException, leaving the old value.
     */
    public void setNetAmount(String amount) { netValue = new BigDecimal(amount.replace(',', '.')); }
    public BigDecimal vatValue() { return vatValue; }
    public void setVatAmount(String amount) { vatValue = new BigDecimal(amount.replace(',', '.')); }
    /**
     * Not stored but summed on each call: net 100.00 and VAT 23.00 give 123.00, and total()
     * returns the same.
     */
    public BigDecimal grossValue() { return netValue.add(vatValue); }
    public BigDecimal total() { return grossValue(); }
    /**
     * Dates are kept as the text given and parsed on every call through DateUtil.parse.
     */
    public DateValue issueDate() { return DateUtil.parse(issueDate); }
    public void setIssueDate(String date) { issueDate = date; }
    public DateValue saleDate() { return DateUtil.parse(saleDate); }
    public void setSaleDate(String date) { saleDate = date; }
    /**
     * Returns the acquisition date under another name.
     */
    public DateValue lastImportDate() { return DateUtil.parse(acquisitionDate); }
    public void setAcquisitionDate(String date) { acquisitionDate = date; }
    public String fileText() { return xml; }
    public void setXml(String xml) { this.xml = xml; }
    public String comment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    /**
     * Returns the array held, not a copy, so changes to it show in the record.
     */
    public String[] nips() { return recipientInternalIds; }
    public void setRecipientInternalIds(String[] ids) { recipientInternalIds = ids; }
    public Integer counterpartyId() { return counterpartyId; }
    public void setCounterpartyId(Integer id) { counterpartyId = id; }
    /**
     * Gives the same value as counterpartyId().
     */
    public Integer mainCounterpartyId() { return counterpartyId; }
    public Integer paramsDocId() { return paramsDocId; }
    public void setParamsDocId(Integer id) { paramsDocId = id; }
    public void setCodeA(Integer code) { codeA = code; }
    public void setCodeB(Integer code) { codeB = code; }
    public void setInvoiceType(int type) { invoiceType = type; }
    public int invoiceType() { return invoiceType; }
    public void setKindCode(int code) { kindCode = code; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setPaymentDays(int days) { paymentDays = days; }
    public void setOnline(boolean online) { this.online = online; }
    public void setHasAttachment(boolean hasAttachment) { this.hasAttachment = hasAttachment; }
    /**
     * Both always return false for a record of this class.
     */
    public boolean isCopy() { return false; }
    public boolean isCancelled() { return false; }

    /** The invoice's facts as document texts under their meanings. */
    public DocText[] texts() {
        ArrayList<DocText> texts = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : textValues.entrySet()) {
            DocText text = new DocText();
            text.setType(entry.getKey());
            // Texts longer than 255 characters are cut to their first 255, so a 300-character
            // value keeps characters 0..254.
            text.setText(entry.getValue().length() > 255 ? entry.getValue().substring(0, 255) : entry.getValue());
            texts.add(text);
        }
        // Builds a new array on each call; with no texts set, it is empty.
        return texts.toArray(new DocText[0]);
    }
}
