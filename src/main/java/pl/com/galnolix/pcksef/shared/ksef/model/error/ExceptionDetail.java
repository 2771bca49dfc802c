package pl.com.galnolix.pcksef.shared.ksef.model.error;

public class ExceptionDetail {
}
