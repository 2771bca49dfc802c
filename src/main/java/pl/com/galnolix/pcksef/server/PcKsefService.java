package pl.com.galnolix.pcksef.server;

public class PcKsefService {
}
