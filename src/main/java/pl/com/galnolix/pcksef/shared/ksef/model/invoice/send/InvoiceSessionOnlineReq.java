package pl.com.galnolix.pcksef.shared.ksef.model.invoice.send;

public class InvoiceSessionOnlineReq {
}
