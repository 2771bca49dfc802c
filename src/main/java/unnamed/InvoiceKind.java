package unnamed;

public enum InvoiceKind {
}
