package unnamed;

public class PooledConnection {
}
