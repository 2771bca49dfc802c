package unnamed;

public class ExportOrder {
}
