package unnamed;

public class LongResource {
}
