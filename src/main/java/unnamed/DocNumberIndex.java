package unnamed;

public class DocNumberIndex {
}
