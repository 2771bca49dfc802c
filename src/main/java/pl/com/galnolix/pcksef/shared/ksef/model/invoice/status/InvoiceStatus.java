package pl.com.galnolix.pcksef.shared.ksef.model.invoice.status;

public class InvoiceStatus {
}
