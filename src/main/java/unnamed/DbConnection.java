package unnamed;

public interface DbConnection {
}
