package unnamed;

public enum PolicyFlag {
}
