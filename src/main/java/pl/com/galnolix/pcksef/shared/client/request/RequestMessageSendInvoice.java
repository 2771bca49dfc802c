package pl.com.galnolix.pcksef.shared.client.request;

public class RequestMessageSendInvoice {
}
