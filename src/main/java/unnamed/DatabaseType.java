package unnamed;

public enum DatabaseType {
}
