package pl.com.galnolix.pcksef.shared.client.request;

public enum EKsefAuthTokenType {
}
