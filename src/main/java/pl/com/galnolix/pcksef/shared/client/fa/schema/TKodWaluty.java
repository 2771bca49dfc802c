package pl.com.galnolix.pcksef.shared.client.fa.schema;

public enum TKodWaluty {
}
