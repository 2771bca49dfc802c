package unnamed;

public interface InvoiceIterator {
}
