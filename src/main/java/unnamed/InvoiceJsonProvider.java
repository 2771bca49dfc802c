package unnamed;

public class InvoiceJsonProvider {
}
