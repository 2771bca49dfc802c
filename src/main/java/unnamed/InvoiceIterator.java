/*
 * Invoices read one by one, as a downloaded package gives them.
 */
package unnamed;

public interface InvoiceIterator {

    /** The next invoice, or null after the last. */
    InvoiceRecord nextInvoice();

    void close();
}
