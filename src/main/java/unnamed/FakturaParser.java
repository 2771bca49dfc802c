package unnamed;

public class FakturaParser {
}
