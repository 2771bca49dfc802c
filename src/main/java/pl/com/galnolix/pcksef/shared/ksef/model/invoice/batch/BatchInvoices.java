/*
 * Groups two nested static classes, BatchEntry and BatchPart, which have no members.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.batch;

public class BatchInvoices {

    public static class BatchEntry {
    }

    public static class BatchPart {
    }

}
