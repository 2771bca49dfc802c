/*
 * When and what an import order asks KSeF for: the start time, the interval, the query filter,
 * and whose invoices they are (shop, server user, client).
 */
package unnamed;

public class ImportSchedule {

    /** The invoice query filter of the import. */
    public static class Filter {
        /**
         * No default, so the filter's subject type stays null until it is set.
         */
        private SubjectType subjectType;
        private InvoiceType invoiceType = InvoiceType.kidtInvoicing;
        private Boolean attachmentFilter;
        /**
         * Dates are held as their formatted text, so the JSON written from the schedule carries
         * strings. Each getter parses the text again through DateUtil.parse, and a null setter
         * argument clears the value.
         */
        private String dateFrom;
        private String dateTo;

        public SubjectType subjectType() { return subjectType; }
        public void setSubjectType(SubjectType subjectType) { this.subjectType = subjectType; }
        public InvoiceType invoiceType() { return invoiceType; }
        public void setInvoiceType(InvoiceType invoiceType) { this.invoiceType = invoiceType; }
        public Boolean attachmentFilter() { return attachmentFilter; }
        public void setAttachmentFilter(Boolean attachmentFilter) { this.attachmentFilter = attachmentFilter; }
        public DateValue dateFrom() { return DateUtil.parse(dateFrom); }
        public void setDateFrom(DateValue date) { dateFrom = date == null ? null : date.format(); }
        public DateValue dateTo() { return DateUtil.parse(dateTo); }
        public void setDateTo(DateValue date) { dateTo = date == null ? null : date.format(); }
    }

    /**
     * Final and created with the schedule, so filter() always returns the same object, and changes
     * made through it stay in this schedule.
     */
    private final Filter filter = new Filter();
    private String startTime;
    /**
     * A default interval of 3600 seconds, that is one hour.
     */
    private long intervalSeconds = 3600;
    /**
     * A new schedule starts with this flag true.
     */
    private boolean branchInvoices = true;
    private Integer shopId;
    private Integer serverUserId;
    private Integer clientId;
    /**
     * Kept as the source's int code. An unset schedule holds 0, which counterSource() hands to
     * CounterSource.fromCode.
     */
    private int counterSource;

    public Filter filter() { return filter; }
    public DateValue startTime() { return DateUtil.parse(startTime); }
    public void setStartTime(DateValue date) { startTime = date == null ? null : date.format(); }
    public long intervalSeconds() { return intervalSeconds; }
    public void setIntervalSeconds(long seconds) { intervalSeconds = seconds; }
    public boolean branchInvoices() { return branchInvoices; }
    public void setBranchInvoices(boolean branchInvoices) { this.branchInvoices = branchInvoices; }
    public Integer shopId() { return shopId; }
    public void setShopId(Integer shopId) { this.shopId = shopId; }
    public Integer serverUserId() { return serverUserId; }
    public void setServerUserId(Integer id) { serverUserId = id; }
    public Integer clientId() { return clientId; }
    public void setClientId(Integer id) { clientId = id; }
    public CounterSource counterSource() { return CounterSource.fromCode(counterSource); }
    /**
     * Stores source.code(), so a null source throws NullPointerException.
     */
    public void setCounterSource(CounterSource source) { counterSource = source.code(); }
}
