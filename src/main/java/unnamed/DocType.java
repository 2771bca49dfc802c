package unnamed;

public enum DocType {
}
