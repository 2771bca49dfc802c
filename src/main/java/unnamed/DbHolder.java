package unnamed;

public interface DbHolder {
}
