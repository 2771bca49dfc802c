package unnamed;

public enum RefreshInterval {
}
