package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

public class StatusModel {
}
