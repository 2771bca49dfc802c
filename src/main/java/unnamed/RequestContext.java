/*
 * Calls of the KSeF API for one request of the shop program: open an online session, send an
 * encrypted invoice and read its status, close the session. The base URL and the access token are
 * set by the handler; call does one HTTP exchange with JSON.
 */
package unnamed;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.InvoiceAcceptedModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.send.InvoiceSessionOnlineReq;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.status.InvoiceStatusModel;

public class RequestContext {

    /**
     * One client serves every call, with a 20 second connect timeout; each request sets its own
     * overall timeout on top of that.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();

    private AppLogger logger;
    private String apiUrl;
    /**
     * Sent as the bearer token on every KSeF API call; downloadPart and uploadPart send no
     * Authorization header at all.
     */
    private String sessionToken;

    public void setLogger(AppLogger logger) {
        this.logger = logger;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /** One call: method, URL, bearer token (or null) and JSON body (or null). */
    public static ApiResult call(String method, String url, String bearer, String json) {
        // call never throws: a bad URL, a network failure or an interrupt is caught and only
        // errorMessage is set, leaving status and body as the new ApiResult has them.
        ApiResult result = new ApiResult();
        try {
            // Requests always ask for JSON; a null json sends an empty body, which is what the GET
            // and close calls pass.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
                    .header("Accept", "application/json")
                    .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
            if (json != null) {
                request.header("Content-Type", "application/json");
            }
            if (bearer != null) {
                request.header("Authorization", "Bearer " + bearer);
            }
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            result.status = response.statusCode();
            result.body = response.body();
            // Any status of 400 or more counts as an error; the body is parsed as ExceptionModel
            // only when it contains an "exception" key, so other error bodies leave exception
            // unset.
            if (result.status >= 400) {
                result.errorMessage = "KSeF: HTTP " + result.status;
                if (result.body.contains("\"exception\"")) {
                    result.exception = JsonUtil.fromJson(ExceptionModel.class, result.body);
                }
            }
        } catch (Exception e) {
            result.errorMessage = "Blad polaczenia z KSeF: " + e.getMessage();
        }
        return result;
    }

    private void log(String text) {
        // Logging is skipped entirely when no logger was set.
        if (logger != null) {
            logger.log(Level.INFO, "RequestContext|" + text);
        }
    }

    public OpenSessionResponse openSession(InvoiceSessionOnlineReq request) {
        OpenSessionResponse response = new OpenSessionResponse();
        response.copy(call("POST", apiUrl + "/sessions/online", sessionToken, JsonUtil.toJson(request)));
        log("[" + response.getStatus() + "] otwarcie sesji interaktywnej");
        // The session is parsed only on the created status; on any other status getSession keeps
        // the initial Session, whose reference number is empty.
        if (response.getStatus() == HttpStatus.rscPcKSeF_HTTP_CREATED.getCode()) {
            response.setSession(JsonUtil.fromJson(OpenSessionResponse.Session.class, response.getBody()));
        }
        return response;
    }

    public SendInvoiceResponse sendInvoice(Faktura faktura, String referenceNumber, EncryptionHelper encryption) {
        SendInvoiceResponse response = new SendInvoiceResponse();
        try {
            // The sizes below are byte counts: invoiceSize is the length of the UTF-8 XML,
            // encryptedInvoiceSize the length of the encrypted content, so for non-ASCII text they
            // differ from the string length.
            byte[] xml = new FakturaParser(faktura).serialize().getBytes(StandardCharsets.UTF_8);
            byte[] encrypted = encryption.encryptContent(xml);
            Map<String, Object> body = new LinkedHashMap<>();
            // The LinkedHashMap keeps this key order in the JSON; the invoiceHash value is read
            // back from the map below for the response.
            body.put("invoiceHash", encryption.encrypt(xml));
            body.put("invoiceSize", xml.length);
            body.put("encryptedInvoiceHash", encryption.encrypt(encrypted));
            body.put("encryptedInvoiceSize", encrypted.length);
            body.put("encryptedInvoiceContent", Base64.getEncoder().encodeToString(encrypted));
            body.put("offlineMode", false);
            response.copy(call("POST", apiUrl + "/sessions/online/" + referenceNumber + "/invoices", sessionToken, JsonUtil.toJson(body)));
            log("[" + response.getStatus() + "] wyslanie faktury w sesji " + referenceNumber);
            // Only an accepted invoice is followed up: its status is read once with GET, and the
            // KSeF number is set only if that read returns OK, so an accepted invoice may come
            // back without it.
            if (response.getStatus() == HttpStatus.rscPcKSeF_HTTP_ACCEPTED.getCode()) {
                InvoiceAcceptedModel accepted = JsonUtil.fromJson(InvoiceAcceptedModel.class, response.getBody());
                response.setInvoiceHash((String) body.get("invoiceHash"));
                ApiResult status = call("GET", apiUrl + "/sessions/" + referenceNumber + "/invoices/" + accepted.getReferenceNumber(), sessionToken, null);
                if (status.getStatus() == HttpStatus.rscPcKSeF_HTTP_OK.getCode()) {
                    accepted.setKsefNumber(JsonUtil.fromJson(InvoiceStatusModel.class, status.getBody()).getKsefNumber());
                }
                response.setAccepted(accepted);
            }
        } catch (Exception e) {
            // Any exception lands here with the same message, whether it comes from serializing,
            // encrypting or parsing the JSON answers.
            response.errorMessage = "Blad szyfrowania faktury: " + e.getMessage();
        }
        return response;
    }

    public CloseSessionResponse closeSession(String referenceNumber) {
        CloseSessionResponse response = new CloseSessionResponse();
        // Only the status is logged; the body is left in the response for the caller.
        response.copy(call("POST", apiUrl + "/sessions/online/" + referenceNumber + "/close", sessionToken, null));
        log("[" + response.getStatus() + "] zamkniecie sesji " + referenceNumber);
        return response;
    }

    /** Asks KSeF to build a package of the invoices that the filters select, encrypted with the session key. */
    public ApiResult exportInvoices(Map<String, Object> filters, EncryptionHelper encryption) {
        Map<String, Object> body = new LinkedHashMap<>();
        // The package is encrypted with the key and IV that encryption holds; the filters go into
        // the body unchanged.
        body.put("encryption", Map.of("encryptedSymmetricKey", encryption.getEncryptedKey(), "initializationVector", encryption.getIv()));
        body.put("filters", filters);
        ApiResult result = call("POST", apiUrl + "/invoices/exports", sessionToken, JsonUtil.toJson(body));
        log("[" + result.getStatus() + "] zlecenie eksportu paczki faktur");
        return result;
    }

    public ApiResult exportStatus(String referenceNumber) {
        // The raw result is returned; the caller parses the body.
        return call("GET", apiUrl + "/invoices/exports/" + referenceNumber, sessionToken, null);
    }

    /** The bytes of a package part from the address that KSeF gave for it; null when it cannot be read. */
    public byte[] downloadPart(String url) {
        try {
            // Part addresses are full URLs given by KSeF; they are fetched without the session
            // token and with a longer 120 second timeout.
            HttpResponse<byte[]> response = CLIENT.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(120)).GET().build(),
                    HttpResponse.BodyHandlers.ofByteArray());
            log("[" + response.statusCode() + "] pobranie czesci paczki faktur");
            // Any status other than OK gives null, just like a failure, so null covers both cases.
            return response.statusCode() == HttpStatus.rscPcKSeF_HTTP_OK.getCode() ? response.body() : null;
        } catch (Exception e) {
            log("Blad pobrania czesci paczki faktur: " + e.getMessage());
            return null;
        }
    }

    /** Opens a batch session for one package part: the zip and its encrypted form, with the session key. */
    public ApiResult openBatchSession(byte[] zip, byte[] encrypted, EncryptionHelper encryption) {
        Map<String, Object> part = new LinkedHashMap<>();
        // The package goes as a single part numbered 1, so fileParts has one entry; the part's
        // size and hash are taken from the encrypted bytes, those of batchFile from the plain zip.
        part.put("ordinalNumber", 1);
        part.put("fileSize", encrypted.length);
        part.put("fileHash", encryption.encrypt(encrypted));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("formCode", Map.of("systemCode", "FA (3)", "schemaVersion", "1-0E", "value", "FA"));
        body.put("batchFile", Map.of("fileSize", zip.length, "fileHash", encryption.encrypt(zip), "fileParts", List.of(part)));
        body.put("encryption", Map.of("encryptedSymmetricKey", encryption.getEncryptedKey(), "initializationVector", encryption.getIv()));
        ApiResult result = call("POST", apiUrl + "/sessions/batch", sessionToken, JsonUtil.toJson(body));
        log("[" + result.getStatus() + "] otwarcie sesji wsadowej");
        return result;
    }

    /** Sends a package part to the address that KSeF gave for it; the HTTP status, or 0 when it cannot be sent. */
    public int uploadPart(String url, byte[] data) {
        try {
            // The response body is discarded; the caller gets only the status code, and 0 marks a
            // send that threw.
            return CLIENT.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(120))
                    .PUT(HttpRequest.BodyPublishers.ofByteArray(data)).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
        } catch (Exception e) {
            log("Blad wyslania czesci paczki faktur: " + e.getMessage());
            return 0;
        }
    }

    public ApiResult closeBatchSession(String referenceNumber) {
        return call("POST", apiUrl + "/sessions/batch/" + referenceNumber + "/close", sessionToken, null);
    }

    /** The state of a session (path "") or its invoices (path "/invoices"). */
    public ApiResult sessionStatus(String referenceNumber, String path) {
        return call("GET", apiUrl + "/sessions/" + referenceNumber + path, sessionToken, null);
    }
}
