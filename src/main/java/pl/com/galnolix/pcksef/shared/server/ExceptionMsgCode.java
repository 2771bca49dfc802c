package pl.com.galnolix.pcksef.shared.server;

public enum ExceptionMsgCode {
}
