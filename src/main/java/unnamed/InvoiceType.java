package unnamed;

public enum InvoiceType {
}
