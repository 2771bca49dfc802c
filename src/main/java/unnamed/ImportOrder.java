package unnamed;

public class ImportOrder {
}
