package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

public class TContextIdentifier {
}
