/*
 * Handles a send-invoice HTTP request: the JSON body becomes a request, its header, invoice and
 * auth token are checked, and then the invoice either gets locally built verification links
 * (offline mode) or is encrypted and sent to KSeF through an interactive session that is opened,
 * used once and closed (online mode). The helpers share per-request state in fields: the request,
 * the response being built, the seller NIP, the formatted issue date, the invoice hash, both links
 * and offlineError. afterProcessing reads request, which only processBody assigns. It also needs
 * nip and issueDate set before any link builder runs.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.InvalidNameException;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

import pl.com.galnolix.pcksef.server.AuthData;
import pl.com.galnolix.pcksef.server.CertificateModel;
import pl.com.galnolix.pcksef.server.KeyUtil;
import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageSendInvoice;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.EPublicKeyUsage;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;
import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.InvoiceAcceptedModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.send.InvoiceSessionOnlineReq;
import pl.com.galnolix.pcksef.shared.server.ExceptionMsgCode;
import pl.com.galnolix.pcksef.shared.server.ServerError;
import pl.com.galnolix.pcksef.shared.server.model.response.KsefContentInvoiceAccepted;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMessage;

/**
 * Offline mode returns only links, while online mode returns session and element reference numbers
 * plus links. In both modes a failed vendor link is reported through the response.
 */
public class SendInvoiceHandler extends BaseHttpHandler {
      //#region POLA I ZMIENNE 
      ResponseMessage response;
      /**
       * response holds the outcome of each step and is what processRequest returns,
       * while request is the parsed body; both are cleared at the start of each exchange.
       */
      RequestMessageSendInvoice request;

      // zmienne pomocnicze 
    private String nip = "";
    /**
     * Issue date from the invoice's P_1 field in dd-MM-yyyy form, used as a path segment of both
     * the invoice link and the offline link.
     */
    private String issueDate = "";
    /**
     * Base64 value the service returns for an accepted invoice; the link builders turn it into
     * URL-safe form before putting it in a path.
     */
    private String invoiceHash = "";
    private String invoiceLink = "";
    private String invoiceVendorLink = "";
    /**
     * Set only in online mode when the vendor link cannot be built; a non-empty value adds an
     * exception entry and marks hasOfflineCertificate false, without failing an accepted invoice.
     */
    private String offlineError = "";
      //#endregion

      public SendInvoiceHandler() {
            // Passed as the context argument to every log call in this handler.
            logContext = "Endpoint: sendInvoice";
      }

      @Override
      protected ResponseMessage processRequest(HttpExchange exchange){
            response = null;
            request = null;

            log(Level.INFO, "Przyjecie zapytania do przetworzenia", logContext);

            if ("POST".equals(exchange.getRequestMethod())) {
                handlePost(exchange);
            }
            else {
                response = badMethodResponse(exchange);
            }
            
            return response;
      }

      @Override
      protected void processBody(String body){
            // ListTypeAdapter is supplied for ArrayList-typed values, so list fields of the
            // request are read through that adapter.
            request = JsonUtil.fromJson(RequestMessageSendInvoice.class, body, ArrayList.class, new ListTypeAdapter());
      }

      @Override
      protected boolean isPostProcessingEnabled() {
            setOffline(false);

            log(Level.INFO, "Sprawdzenie danych przeslanych w body", logContext);

            // A non-null result means the header check failed; the base class errorMessage is
            // attached and validation stops here, before the auth token is looked at.
            response = checkRequestHeader(request); 
            if (response != null) {
                 response = addException(response, "", super.errorMessage, null);
                 return false;
            }
            // response is null at this point, so a missing invoice starts a new validation error.
            // That error is then passed into checkAuthToken.
            if (request.getFaktura() == null) {
                  response = addValidationError(response, ExceptionMsgCode.expMsgCode_INVOICE_EMPTY.getCode(), "Wartość dla pola \"Faktura\" nie została podana.");
            }

            // w przypadku trybu offline nie sprawdza dostępnych tokenów
            if (AuthData.hasText(request.getTransmissionMode()) && request.getTransmissionMode().equalsIgnoreCase("offline")) {
                  setOffline(true);
                  log(Level.INFO, "Tokeny dostępowe nie są sprawdzane. Wysyłka faktury w trybie offline", logContext);
            }
            
            log(Level.INFO, "Sprawdzenie tokenów dostępowych według autoryzacyji", logContext);

            // dla  tokenu ksef
            response = checkAuthToken(request.getAuthToken(), response);

            // dla tokena niejawnego pobierania tokena
            if (response == null) {
                  // The token refresh runs only when no earlier check produced an error response.
                  response = refreshToken(response, request.getAuthToken());
            }
            
            log(Level.INFO, "Zakonczenie sprawdzenia przeslanych danych w body", logContext);

            if (response != null)
                  return false;

            return true;
      } 

      @Override
    protected void afterProcessing() {
      // zmienne pomocnicze 
        StringBuilder errorBuilder = new StringBuilder();
        ApiResult result = null;
        String referenceNumber = "";
        String elementReferenceNumber = "";
        String errorMsg = "";

        // These fields are reset on every call so that a hash, link or error from a previous
        // invoice cannot leak into this one's links or response.
        invoiceHash = "";
        invoiceVendorLink = "";
        invoiceLink = "";
        offlineError = "";

        log(Level.INFO, "Rozpoczecie procesu przeslania faktury do serwisu KSeF", logContext);

        Faktura sendInvoice = request.getFaktura();

        // The seller NIP and issue date are used as path segments by every link builder, so they
        // are read before the offline/online split.
        nip = sendInvoice.getPodmiot1().getDaneIdentyfikacyjne().getNIP();
        issueDate = sendInvoice.getFa().getP_1().toGregorianCalendar().toZonedDateTime().toLocalDate().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

        // tryb offline
        if (isOffline()) { 
            log(Level.INFO, "Generowanie linków dla faktury offline", logContext);

            buildOfflineLinks();

            log(Level.INFO, "Zakończenie generowania linków dla faktury offline", logContext);

            return;
        }

        // tryb online
        // odpytanie API 
        RequestContext reqContext = buildRequestContext();

        // The certificate is the one meant for symmetric key encryption, picked for the production
        // or test environment by isProductionMode().
        PublicKeyCertificate cert = getTokenService().getPublicKeyCertificate(EPublicKeyUsage.Symmetric_Key_Encryption, isProductionMode());

        //klucz symetryczny do szyfrowania
        EncryptionHelper encFaktura = EncryptionHelper.create();
        // The helper is initialised with this certificate; its encrypted key and IV go into the
        // session request, and the same helper instance later encrypts the invoice in sendInvoice.
        encFaktura.init(cert);
        
        if (!encFaktura.isValid()) {
            response = createResponseWithException(null, "B\u0142\u0105d utworzenia tokenu szyfruj\u0105cego faktur\u0119", ServerError.errServer_SEND_INVOICE_EXCEPTION, "Faktura nie zosta\u0142a przes\u0142ana do serwisu KSeF");
            return;
        }
        
        // otworzenie intercacyjnej sesji do porbania faktury
        InvoiceSessionOnlineReq onlineReq = new InvoiceSessionOnlineReq();
        // The form code is copied from the invoice header's KodFormularza: schema version, system
        // code and value.
        onlineReq.getFormCode().setSchemaVersion(sendInvoice.getNaglowek().getKodFormularza().getWersjaSchemy());
        onlineReq.getFormCode().setSystemCode(sendInvoice.getNaglowek().getKodFormularza().getKodSystemowy());
        onlineReq.getFormCode().setValue(sendInvoice.getNaglowek().getKodFormularza().getValue().value());

        onlineReq.getEncryption().setEncryptedSymmetricKey(encFaktura.getEncryptedKey());
        onlineReq.getEncryption().setInitializationVector(encFaktura.getIv());
        
        OpenSessionResponse openSessionResponse = reqContext.openSession(onlineReq);
        

        // Only HTTP Created counts as an open session. On any other status no invoice is sent, the
        // open response becomes the error source, and a vendor link is still attempted.
        if (openSessionResponse.getStatus() != HttpStatus.rscPcKSeF_HTTP_CREATED.getCode()) {
            log(Level.INFO, "B\u0142\u0105d otwarcia sesji do przeslania faktury.", logContext);
            
            result = openSessionResponse;
            errorBuilder.append("Sesja interaktywna do przesłania faktury nie została otwarta");
            invoiceVendorLink = buildVendorLink();
        }
        else {
            // A 500 ms pause separates each remote call from the previous one; an interruption
            // only logs a warning.
            pause(500);

            referenceNumber = openSessionResponse.getSession().getReferenceNumber();

            SendInvoiceResponse sendInvoiceResponse = reqContext.sendInvoice( request.getFaktura(), referenceNumber, encFaktura);

            int sendStatus = sendInvoiceResponse.getStatus();

            log(Level.INFO, "[" + sendStatus +"] Kod odpowiedzi na przeslanie faktury do KSeF.", logContext);

            boolean isInvoiceSend = false;

            // Only HTTP Accepted counts as sent. The element reference number, the hash and both
            // links are taken only in that case.
            if (sendStatus == HttpStatus.rscPcKSeF_HTTP_ACCEPTED.getCode()) {
                log(Level.INFO, "Faktura została przesłana poprawnie.", logContext);

                isInvoiceSend = true;
                
                elementReferenceNumber = sendInvoiceResponse.getAccepted().getReferenceNumber();
                invoiceHash = sendInvoiceResponse.getInvoiceHash();

                invoiceLink = buildInvoiceLink();
                invoiceVendorLink = buildVendorLink();
            }
            else {
                log(Level.INFO, "Wystapil problem podczas przesylania faktury do KSeF. Nie mozna potwierdzic, czy faktura zostala poprawnie zarejestrowana.", logContext);

                // A non-Accepted status still leads to the session close below; the send response
                // is kept as the error source unless the close also fails.
                result = sendInvoiceResponse;
                errorBuilder.append("Wystąpił problem podczas przesyłania faktury do KSeF. Nie można potwierdzić, czy faktura została poprawnie zarejestrowana.");
            } 

            pause(500);

            // The session is always closed once it was opened, whatever the send result.
            CloseSessionResponse closeSessionResponse = reqContext.closeSession(referenceNumber);

            // A close answered with No Content plus an accepted invoice gives the success
            // response. A close answered with No Content after a failed send falls through to the
            // error response built from the send result.
            if (closeSessionResponse.getStatus() == HttpStatus.rscPcKSeF_HTTP_NO_CONTENT.getCode()) {
                if (isInvoiceSend) {
                    buildAcceptedResponse(referenceNumber, sendInvoiceResponse.getAccepted());
                    return;
                }
            }
            else {
                // If closing fails but the invoice was accepted with both reference numbers known,
                // the result is still reported as accepted. In that case the log notes that the
                // confirmation document may not be created.
                if (isInvoiceSend && !referenceNumber.isEmpty() && !elementReferenceNumber.isEmpty()) {
                     log(Level.INFO, "Faktura zostala poprawnie przeslana do KSeF, jednak nie udalo sie zamknac sesji interaktywnej. W zwiazku z tym moze nie zostac utworzone UPO.", logContext);
                     
                     buildAcceptedResponse(referenceNumber, sendInvoiceResponse.getAccepted());
                     return;
                } 

                log(Level.INFO, "Blad zamkniecia sesji dla przeslanej faktury.", logContext);
                // A close failure replaces any earlier error source, and its text is appended
                // after the send error, separated by a space.
                result = closeSessionResponse;
                if (errorBuilder.length() > 0)
                      errorBuilder.append(" ");
                errorBuilder.append("Błąd zamknięcia sesji interaktywnej dla przesłanej faktury. UPO nie zostanie utworzone.");
            }
      }

      ExceptionModel ex = null;
      // The plain error message is dropped when the result carries an exception model, so details
      // come from that model. Without any result a generic message is used.
      if (result != null) {
            ex = result.getException();

            errorMsg = result.getErrorMessage();
            if (ex != null) {
                  errorMsg = "";
            }
      } else {
            errorMsg = "Błąd przetworzenia odpowiedzi na przesłanie faktury do KSeF.";
      }

      response = createResponseWithException(ex, errorMsg, ServerError.errServer_SEND_INVOICE_EXCEPTION, errorBuilder.toString());

      // Only non-empty values are copied, so fields that were never reached (for example the
      // element reference after a failed send) stay unset in the content.
      if (!referenceNumber.isEmpty())
            response.getContent().setReferenceNumber(referenceNumber);
      if (!elementReferenceNumber.isEmpty())
            response.getContent().setElementReferenceNumber(elementReferenceNumber);
      if (!invoiceLink.isEmpty())
            response.getContent().setInvoiceLink(invoiceLink);
      if (!invoiceVendorLink.isEmpty())
            response.getContent().setInvoiceVendorLink(invoiceVendorLink);
      if (!invoiceHash.isEmpty())
            response.getContent().setInvoiceHash(invoiceHash);

      // Same vendor-link error handling as in buildAcceptedResponse: a recorded offlineError adds
      // an exception entry and clears hasOfflineCertificate.
      if (AuthData.hasText(offlineError)) {
            response = addException(response, "", "B\u0142\u0105d tworzenia linku wystawcy", new ArrayList<String>(List.of(offlineError)));
            response.getContent().setHasOfflineCertificate(false);
      }
      else {
            response.getContent().setHasOfflineCertificate(true);
      }

      // dla logow
      if (errorMsg.isEmpty() && result.getException() != null)
            errorMsg = result.getException().toString();

      // Both warnings are logged on every path that reaches the end of this method, since all
      // successful paths return earlier.
      log(Level.WARNING, "Blad akceptacji faktury w serwisie KSeF", logContext);
      log(Level.WARNING, errorMsg, logContext);
}

      //#region POMOCNICZE 
      private void buildAcceptedResponse(String referenceNumber, InvoiceAcceptedModel invoiceAccepted) {
            log(Level.INFO, "Tworzenie odpowiedzi na przeslana fakture do serwisu KSeF", logContext);

            KsefContentInvoiceAccepted content = new KsefContentInvoiceAccepted();
            content.setInvoiceAccepted(invoiceAccepted);

            log(Level.INFO, "Faktura zostala zaakceptowana w serwisie KSeF", logContext);
            log(Level.INFO, invoiceAccepted.toString(), logContext);

            response = createResponseWithContent(content , ServerError.errServer_SEND_INVOICE_OK, "Faktura zosta\u0142a zaakceptowana w serwisie KSeF");

            response.getContent().setReferenceNumber(referenceNumber);
            response.getContent().setElementReferenceNumber(invoiceAccepted.getReferenceNumber());
            response.getContent().setInvoiceLink(invoiceLink);
            response.getContent().setInvoiceVendorLink(invoiceVendorLink);
            response.getContent().setInvoiceHash(invoiceHash);

            if (AuthData.hasText(offlineError)) {
                  response = addException(response, "", "B\u0142\u0105d tworzenia linku wystawcy", new ArrayList<String>(List.of(offlineError)));
                  response.getContent().setHasOfflineCertificate(false);
            }
            else {
                  response.getContent().setHasOfflineCertificate(true);
            }
      }

      private void pause(int delay) {
            // The pause is fixed-length; if the wait is interrupted the flow continues at once
            // without further delay.
            try {
                  Thread.sleep(delay);
            } catch (InterruptedException e) {
                  log(Level.WARNING, "B\u0142\u0105d wstrzymania w\u0105tku wysy\u0142ania faktury.", logContext);
            }
      }

      /**
       * Looks up the certificate stored under the alias that AuthData.getCertificateAlias gives
       * for the token. Each failure returns null: in offline mode it sets an offline error
       * response, and in online mode it only records offlineError so the invoice send itself is
       * not failed.
       */
      private CertificateModel findCertificate(RequestMessageAuthToken tokenData) {  
            String alias = null;
            
            if (getAuthData() == null) {
                if (isOffline()) 
                    response = createResponseWithException(null, "Brak wskazania u\u017cytej autoryzacji do po\u0142\u0105czenia z KSeF.", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Brak certyfikatu");
                else
                    offlineError = "Brak wskazania u\u017cytej autoryzacji do po\u0142\u0105czenia z KSeF.";

                return null;
            }

            // Three failure cases are checked in order: no auth data, an empty or missing
            // certificate map, and no entry for the alias.
            Map<String, CertificateModel> certMap = getAuthData().getCertificates();

            if (certMap == null || certMap.isEmpty()) { 
                  if (isOffline())
                      response = createResponseWithException(null, "Brak wskazanego certyfikatu niezb\u0119dnego do utworzenia wymaganego linku wystawcy dla faktury w trybie offline.", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Brak certyfikatu");
                  else     
                      offlineError = "Brak wskazanego certyfikatu niezb\u0119dnego do utworzenia wymaganego linku wystawcy dla faktury w trybie online.";
                  return null;
            }

            CertificateModel certItem = certMap.get(AuthData.getCertificateAlias(tokenData, true));
            if (certItem == null) {
                  if (isOffline())   
                      response = createResponseWithException(null, "Brak wskazanego certyfikatu offline niezb\u0119dnego do utworzenia wymaganego linku wystawcy dla faktury w trybie offline.", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Brak certyfikatu");
                  else
                      offlineError = "Brak wskazanego certyfikatu offline niezb\u0119dnego do utworzenia wymaganego linku wystawcy dla faktury w trybie online.";
                  return null;
            }

            return certItem;
      }

      private String buildInvoiceLink() {
            StringBuilder builder = new StringBuilder();

            // Converts standard Base64 to URL-safe form: '+' becomes '-', '/' becomes '_', and
            // padding is dropped, so "ab+/cd==" becomes "ab-_cd".
            String fakturaHashEnc = invoiceHash.replace("+", "-").replace("/", "_").replace("=", "");
            
            // The path is the API URL, then /client-app/invoice/, then NIP, issue date and encoded
            // hash, separated by slashes.
            builder.append(getApiUrl()).append("/client-app/invoice/").append(nip).append("/").append(issueDate).append("/").append(fakturaHashEnc);

            return builder.toString();
      }

      private String buildVendorLink() {
        // Used only on the online path, so each failure here records offlineError instead of
        // replacing response. An empty return tells afterProcessing not to set the vendor link.
        String hashEnc = invoiceHash.replace("+", "-").replace("/", "_").replace("=", "");

        // zadanie certyfiaktu
        CertificateModel cert = findCertificate(getAuthToken());
        
        if (cert == null) {
              log(Level.WARNING, "Nie udało się wczytać certyfikatu offline potrzebnego do utworzenia linku wystawcy dla faktury w trybie online.", logContext);
              return "";
        }
            
        // The certificate text, key text and password are each required; parsing happens only in
        // buildVendorCertLink.
        if (cert.getCrt() == null || ( cert.getCrt() != null && (cert.getCrt().getStr()== null || cert.getCrt().getStr().isEmpty()))) {
            offlineError = "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.";
            log(Level.WARNING, "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", logContext);
                
            return "";
        }

        if (cert.getKey() == null || cert.getKey() != null && (cert.getKey().getStr() == null || cert.getKey().getStr().isEmpty())) {
            offlineError = "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.";
            log( Level.WARNING, "Nie udało się wczytać danych klucza dla certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", logContext);
            
            return "";
        }

        if (cert.getPass() == null || cert.getPass().isEmpty()) {
            offlineError = "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.";
            log(Level.WARNING, "Nie udało się wczytać hasła dla klucza do certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", logContext);
                
            return "";
        }

        String vendorLink = buildVendorCertLink(cert, hashEnc);
        if (!AuthData.hasText(vendorLink)){ 
            log(Level.WARNING, "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie online.", logContext);

            return "";
        }

        return vendorLink;
    }

      /**
       * Offline counterpart of the online link building. Unlike buildVendorLink, each missing
       * certificate part here turns response into an error, because the links are the whole result
       * of an offline request.
       */
      private void buildOfflineLinks() {  
            StringBuilder linkBuilder = new StringBuilder();

            // zadanie certyfiaktu
            CertificateModel cert = findCertificate(getAuthToken());
            
            if (cert == null) {
                log(Level.WARNING, "Nie udało się wczytać certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", logContext);
                return;
            }
            
            if (cert.getCrt() == null || ( cert.getCrt() != null && (cert.getCrt().getStr()== null || cert.getCrt().getStr().isEmpty()))) {
                response = createResponseWithException(null, "Nie uda\u0142o si\u0119 wczyta\u0107 danych certyfikatu offline potrzebnego do wysy\u0142ki faktury w trybie offline.", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Brak certyfikatu");
                log(Level.WARNING, "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", logContext);
                
                return;
            }

            if (cert.getKey() == null || cert.getKey() != null && (cert.getKey().getStr() == null || cert.getKey().getStr().isEmpty())) {
                response = createResponseWithException(null, "Nie uda\u0142o si\u0119 wczyta\u0107 danych certyfikatu offline potrzebnego do wysy\u0142ki faktury w trybie offline.", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Brak certyfikatu");
                log( Level.WARNING, "Nie udało się wczytać danych klucza dla certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", logContext);
                
                return;
            }

            if (cert.getPass() == null || cert.getPass().isEmpty()) {
                response = createResponseWithException(null, "Nie uda\u0142o si\u0119 wczyta\u0107 danych certyfikatu offline potrzebnego do wysy\u0142ki faktury w trybie offline.", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Brak certyfikatu");
                log(Level.WARNING, "Nie udało się wczytać hasła dla klucza do certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", logContext);
                
                return;
            }

            EncryptionHelper encOffLine = EncryptionHelper.create();
            // The link value is what encOffLine.encrypt returns for the UTF-8 bytes of the
            // serialized invoice; it is then made URL-safe the same way as online hashes.
            String fakturaHash = encOffLine.encrypt((new FakturaParser(request.getFaktura())).serialize().getBytes(StandardCharsets.UTF_8));
            String fakturaHashEnc = fakturaHash.replace("+", "-").replace("/", "_").replace("=", "");
            
            // The offline invoice link uses the QR API base and the /invoice/ path, not the
            // /client-app/invoice/ path of the online link.
            linkBuilder.append(getQrApiUrl()).append("/invoice/").append(nip).append("/").append(issueDate).append("/").append(fakturaHashEnc);

            log(Level.INFO, "Link faktury offline: " + linkBuilder.toString(), logContext);

            String vendorLink = buildVendorCertLink(cert, fakturaHashEnc);

            if (!AuthData.hasText(vendorLink)){ 
                // buildVendorCertLink already sets an offline error response on its own failures,
                // so that response is kept and the generic one is only a fallback.
                if (response == null)       
                    response = createResponseWithException(null, "B\u0142\u0105d tworzenia linku wystawcy", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Wyst\u0105pi\u0142 b\u0142\u0105d w trakcie tworzenia linku wystawcy dla faktury w trybie offline.");
                return;
            }

            response = createResponseWithContent(null, ServerError.errServer_SEND_OFFLINE_INVOICE_OK, "Utworzenie link\u00f3w dla faktury w trybie offline.");
            response.getContent().setInvoiceLink(linkBuilder.toString());
            response.getContent().setInvoiceVendorLink(vendorLink);
            // The response carries the hash before URL-safe encoding, while the links use the
            // encoded form.
            response.getContent().setInvoiceHash(fakturaHash);
      }

      /**
       * Builds the signed vendor link from the certificate, its password-protected private key and
       * an already encoded hash. In offline mode any failure sets response, and in online mode it
       * sets offlineError; either way it returns an empty string.
       */
      private String buildVendorCertLink(CertificateModel cert, String fakturaHashEnc) {
        StringBuilder linkBuilder = new StringBuilder();
        StringBuilder linkBuilderVendor = new StringBuilder();

        try {
            char[] pass = cert.getPass().toCharArray();
            X509Certificate loadCert = AuthData.parseCertificate(cert.getCrt().getStr());
            PrivateKey privKey = AuthData.parsePrivateKey(cert.getKey().getStr(), pass);

            if ((loadCert == null || privKey == null)) {
                if (isOffline()) 
                    response = createResponseWithException(null, "B\u0142\u0105d wczytania certyfikatu", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Wyst\u0105pi\u0142 b\u0142\u0105d \u0142adowania certyfikatu w trakcie tworzenia link\u00f3w dla faktury w trybie offline.");
                else
                    offlineError = "Wyst\u0105pi\u0142 b\u0142\u0105d \u0142adowania certyfikatu w trakcie tworzenia link\u00f3w dla faktury w trybie offline.";

                return "";
            }

            // adres strony certyfikatu
            ECPrivateKeyParameters key = KeyUtil.toEcParameters(privKey);
            AuthData.SubjectInfo subject = AuthData.getSubjectInfo(loadCert);

            String hashCert = AuthData.getIdentifier(loadCert);

            String idSubjectNip = subject.getNip();
            // The subject's NIP is used only when the certificate subject is identified by NIP;
            // otherwise the seller NIP from the invoice fills that segment.
            if (!subject.isNipSubject())
                idSubjectNip = nip;

            linkBuilder.append(getQrApiUrl().replaceAll("https://", "")).append("/certificate/Nip/").append(idSubjectNip).append("/").append(nip).append("/").append(hashCert).append("/").append(fakturaHashEnc);
            String signToBase64 = KeyUtil.signData(linkBuilder.toString(), key);

            // The link is the full QR URL, then /certificate/Nip/, the subject NIP, the seller
            // NIP, the certificate identifier, the encoded hash, and finally the Base64 signature.
            linkBuilderVendor.append(getQrApiUrl()).append("/certificate/Nip/").append(idSubjectNip).append("/").append(nip).append("/").append(hashCert).append("/").append(fakturaHashEnc).append("/").append(signToBase64);

            log(Level.INFO,"Link wystawcy offline: " + linkBuilderVendor.toString(),logContext);
        } catch (CertificateException | InvalidNameException e) {
            // Certificate and name errors are handled exactly like any other exception below: they
            // are logged, then reported through offlineError or response according to the mode.
            log(Level.WARNING, JsonUtil.formatException(e), logContext);

            if (!isOffline())
                offlineError = "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + e.getMessage();
            else
                response = createResponseWithException(null, "Błąd tworzenia linku wystawcy", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + e.getMessage());

            return "";
        } 
        catch (Exception e) {
            log(Level.WARNING, JsonUtil.formatException(e), logContext);

            if (!isOffline())
                offlineError = "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + e.getMessage();
            else
                response = createResponseWithException(null, "Błąd tworzenia linku wystawcy", ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION, "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + e.getMessage());

            return "";
        }

        return linkBuilderVendor.toString();
      }
      //#endregion
}
