package unnamed;

public enum ApiEndpoint {
}
