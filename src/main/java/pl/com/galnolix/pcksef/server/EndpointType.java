package pl.com.galnolix.pcksef.server;

public enum EndpointType {
}
