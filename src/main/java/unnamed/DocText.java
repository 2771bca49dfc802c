package unnamed;

public class DocText {
}
