package pl.com.galnolix.pcksef.shared.client.fa.schema;

public class TPrzewoznik {
}
