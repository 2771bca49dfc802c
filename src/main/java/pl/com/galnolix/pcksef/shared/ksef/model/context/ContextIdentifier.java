package pl.com.galnolix.pcksef.shared.ksef.model.context;

public class ContextIdentifier {
}
