package unnamed;

public class SendInvoiceResponse {
}
