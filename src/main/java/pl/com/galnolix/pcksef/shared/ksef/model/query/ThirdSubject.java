package pl.com.galnolix.pcksef.shared.ksef.model.query;

public class ThirdSubject {
}
