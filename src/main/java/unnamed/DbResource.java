package unnamed;

public interface DbResource {
}
