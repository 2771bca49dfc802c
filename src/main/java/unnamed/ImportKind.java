package unnamed;

public enum ImportKind {
}
