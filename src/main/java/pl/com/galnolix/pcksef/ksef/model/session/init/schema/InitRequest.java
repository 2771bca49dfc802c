package pl.com.galnolix.pcksef.ksef.model.session.init.schema;

public class InitRequest {
}
