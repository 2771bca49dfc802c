package pl.com.galnolix.pcksef.shared.ksef.model.context;

public enum EContextIdentifier {
}
