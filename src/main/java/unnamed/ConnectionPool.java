package unnamed;

public interface ConnectionPool {
}
