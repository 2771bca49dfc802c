package unnamed;

public class InvoiceRecord {
}
