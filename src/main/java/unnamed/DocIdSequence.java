package unnamed;

public class DocIdSequence {
}
