package unnamed;

public class DocRecord {
}
