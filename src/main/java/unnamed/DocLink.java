package unnamed;

public class DocLink {
}
