package unnamed;

public class LocalConnectionPoolFactory {
}
