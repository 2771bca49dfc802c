package unnamed;

public class DocCounterparty {
}
