/*
 * The body of a send-invoice request: the authorization whose KSeF token is used, the FA invoice
 * and the transmission mode ("offline" for an invoice issued offline, online otherwise).
 */
package pl.com.galnolix.pcksef.shared.client.request;

import com.google.gson.annotations.SerializedName;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;

public class RequestMessageSendInvoice extends RequestHeader {

    private RequestMessageAuthToken authToken;
    @SerializedName("Faktura")
    private Faktura faktura;
    private String transmissionMode;

    public RequestMessageAuthToken getAuthToken() { return authToken; }
    public void setAuthToken(RequestMessageAuthToken authToken) { this.authToken = authToken; }
    public Faktura getFaktura() { return faktura; }
    public void setFaktura(Faktura faktura) { this.faktura = faktura; }
    public String getTransmissionMode() { return transmissionMode; }
    public void setTransmissionMode(String transmissionMode) { this.transmissionMode = transmissionMode; }
}
