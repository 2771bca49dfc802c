package unnamed;

public interface DbPool {
}
