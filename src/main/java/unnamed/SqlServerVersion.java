package unnamed;

public enum SqlServerVersion {
}
