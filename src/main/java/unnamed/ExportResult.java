/*
 * What KSeF answered for the invoices of one sent package.
 */
package unnamed;

import java.util.ArrayList;

public class ExportResult {

    /** The outcome of one invoice, found again by its document number. */
    public static class Entry {
        private final String docNumber;
        /**
         * Boxed, so a status code may be missing even when status is set.
         */
        private final Integer statusCode;
        private final ExportStatus status;
        private final String ksefNumber;
        private final String sentAt;
        private final String ksefRef;
        private final String invoiceNumber;
        /**
         * Kept as the text handed to the constructor; the entry does not parse it.
         */
        private final String upoText;

        /**
         * Stores the eight values as given, without checks, so any of them, including statusCode
         * and status, may be null. The fields are final, so an entry never changes after it is
         * built.
         */
        public Entry(String docNumber, Integer statusCode, ExportStatus status, String ksefNumber, String sentAt,
                String ksefRef, String invoiceNumber, String upoText) {
            this.docNumber = docNumber;
            this.statusCode = statusCode;
            this.status = status;
            this.ksefNumber = ksefNumber;
            this.sentAt = sentAt;
            this.ksefRef = ksefRef;
            this.invoiceNumber = invoiceNumber;
            this.upoText = upoText;
        }

        public String docNumber() { return docNumber; }
        public Integer statusCode() { return statusCode; }
        public ExportStatus status() { return status; }
        public String ksefNumber() { return ksefNumber; }
        public String sentAt() { return sentAt; }
        public String ksefRef() { return ksefRef; }
        public String invoiceNumber() { return invoiceNumber; }
        public String upoText() { return upoText; }
    }

    /**
     * Starts empty and is final but mutable: with no add method, entries are appended through the
     * field itself, in whatever order the caller adds them.
     */
    public final ArrayList<Entry> entries = new ArrayList<>();
}
