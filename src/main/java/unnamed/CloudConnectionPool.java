package unnamed;

public class CloudConnectionPool {
}
