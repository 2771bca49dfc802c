package pl.com.galnolix.pcksef.shared.ksef.model.invoice;

public class InvoiceAcceptedModel {
}
