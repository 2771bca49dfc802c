package unnamed;

public enum ConfigKey {
}
