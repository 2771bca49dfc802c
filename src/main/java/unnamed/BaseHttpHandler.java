package unnamed;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.server.AuthData;
import pl.com.galnolix.pcksef.server.EndpointType;
import pl.com.galnolix.pcksef.server.KsefSettings;
import pl.com.galnolix.pcksef.server.KsefTokenManager;
import pl.com.galnolix.pcksef.server.TokenManager;
import pl.com.galnolix.pcksef.server.TokenRefresher;
import pl.com.galnolix.pcksef.shared.appinfo.AppInfo;
import pl.com.galnolix.pcksef.shared.client.request.RequestHeader;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.ContextSessionModel;
import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionDetail;
import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;
import pl.com.galnolix.pcksef.shared.server.ExceptionMsgCode;
import pl.com.galnolix.pcksef.shared.server.ServerError;
import pl.com.galnolix.pcksef.shared.server.model.response.IKsefContent;
import pl.com.galnolix.pcksef.shared.server.model.response.KsefContentException;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMassageException;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMessage;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMessageContent;

/**
 * Abstract base for the HTTP handlers. Its handle method runs one request through a fixed
 * pipeline: check the headers, open a database session, check the subscription, delegate to
 * processRequest, then send a JSON reply. Subclasses override processRequest and the body hooks,
 * and use the protected helpers to build responses and manage tokens.
 */
public abstract class BaseHttpHandler implements HttpHandler {

    /**
     * The four endpoint URLs are fixed when the handler is built. getApiUrl and getQrApiUrl choose
     * between the demo and production pair using the mode that checkRequest set for the current
     * request.
     */
    private final String demoApiUrl = ApiEndpoint.HTTP_API_KSeF_Demo.getValue();
    private final String demoQrApiUrl = ApiEndpoint.HTTP_API_QR_KSeF_Demo.getValue();
    private final String productionApiUrl = ApiEndpoint.HTTP_API_KSeF_Production.getValue();
    private final String productionQrApiUrl = ApiEndpoint.HTTP_API_QR_KSeF_Production.getValue();

    /**
     * First part of the expected X-Api-Key value; checkRequest appends the configured key to it
     * before comparing.
     */
    private String apiKey = "YOUR_API_KEY";
    private AppLogger logger = null;
    private KsefSettings serverConfig = null;
    private ConnectionPool connectionPool = null;
    /**
     * Created in handle for each request and closed in its finally block, so it is non-null only
     * while a request is being processed.
     */
    private KsefTokenManager dbSession = null;

    private TokenManager tokenManager = null;
    private TokenRefresher tokenService = null;
    private ArrayList<String> requestErrors = null;
    private String apiUrl;
    private String qrApiUrl;
    private String ksefToken;
    private String sessionToken;
    private String databaseName;
    /**
     * Written by checkRequest on every request from the Ksef-Demo header, so it never carries over
     * from an earlier request.
     */
    private boolean productionMode;
    private AuthData authData;
    private RequestMessageAuthToken authToken;

    /**
     * Reset to false at the start of each request; refreshToken skips the token refresh while it
     * is true.
     */
    private boolean offlineMode = false;

    /**
     * Used as the prefix of every log line written through log and logWithFlag; it must not be
     * null, because those methods concatenate onto it.
     */
    protected String logContext;
    /**
     * Set by readBody and readXmlBody when the body is empty or cannot be read or processed, and
     * reset by handle, so subclasses check it after reading the body.
     */
    protected String errorMessage;

    /**
     * Starts in demo mode with no logger or configuration; the public setters must supply the
     * logger, configuration, connection pool and token collaborators before the first request.
     */
    public BaseHttpHandler() {
        super();
        this.apiUrl = this.demoApiUrl;
        this.productionMode = false;

        this.logger = null;
        this.serverConfig = null;
        logContext = "";
        this.errorMessage = "";
    }

    protected boolean isOffline() {
        return offlineMode;
    }

    protected void setOffline(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    protected String getKsefToken() {
        return ksefToken;
    }

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    public void setTokenService( TokenRefresher tokenService) {
        this.tokenService = tokenService;
    }

    protected TokenRefresher getTokenService() {
        return this.tokenService;
    }

    protected AuthData getAuthData() {
        return authData;
    }

    protected RequestMessageAuthToken getAuthToken() {
        return authToken;
    }

    public void setKsefToken(String ksefToken) {
        this.ksefToken = ksefToken;
    }

    /**
     * Uses getApiUrl, so the URL matches the current request's mode. The session token is only
     * filled in after refreshToken succeeds, so build the context after that call.
     */
    protected RequestContext buildRequestContext() {
        RequestContext requestContext = new RequestContext();
        requestContext.setLogger(this.logger);
        requestContext.setApiUrl(this.getApiUrl());
        requestContext.setSessionToken(this.sessionToken);
        return requestContext;
    }

    public boolean isProductionMode() {
        return productionMode;
    }

    /**
     * Recomputes the URL on each call and overwrites the cached field, so a mode change made by
     * checkRequest takes effect at once.
     */
    protected String getApiUrl() {
        apiUrl = demoApiUrl;
        if (this.isProductionMode()) {
            apiUrl = this.productionApiUrl;
        }
        return apiUrl;
    }

    protected String getQrApiUrl() {
        qrApiUrl = demoQrApiUrl;
        if (this.isProductionMode()) {
            qrApiUrl = this.productionQrApiUrl;
        }
        return qrApiUrl;
    }

    /**
     * Private, so only checkRequest changes the mode.
     */
    private void setProductionMode(boolean productionMode) {
        this.productionMode = productionMode;
    }

    protected KsefSettings getServerConfig() {
        return this.serverConfig;
    }

    public void setServerConfig(KsefSettings serverConfig) {
        this.serverConfig = serverConfig;
    }

    protected KsefTokenManager getDbSession(){
        return dbSession;
    }

    public void setConnectionPool(ConnectionPool connectionPool){
        this.connectionPool = connectionPool;
    }

    protected void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setLogger(AppLogger logger) {
        this.logger = logger;
    }

    protected AppLogger getLogger() {
        return this.logger;
    }

    /**
     * Does nothing when no logger is set. Otherwise it joins context and message with a pipe, e.g.
     * context "Faktura" and message "start" become "Faktura|start", and always passes true as the
     * logger's output flag.
     */
    protected void log(java.util.logging.Level level, String msg, String logContext) {
        if (logger == null) {
            return;
        }
        msg = logContext.concat("|").concat(msg);
        logger.log(level, msg, true);
    }

    /**
     * Same as log, but the caller chooses the output flag; sendResponse uses false for its
     * start-of-reply line.
     */
    protected void logWithFlag(java.util.logging.Level level, String msg, String logContext, boolean outputLog) {
        if (logger == null) {
            return;
        }
        msg = logContext.concat("|").concat(msg);
        logger.log(level, msg, outputLog);
    }

    protected String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public void handle(HttpExchange exchange) {
        String bodyData = null;
        // The handler keeps per-request data in fields, so they are cleared here; otherwise the
        // previous request's tokens, session or error text would leak into this one.
        this.setOffline(false);
        this.authData = null;
        this.authToken = null;
        this.dbSession = null;
        this.requestErrors = new ArrayList<String>();
        this.databaseName = "";
        this.errorMessage = "";

        try {
            log(Level.INFO, "Przetwarzanie zadania od klienta", this.logContext);
            ResponseMessage response;
            // validateRequest returns null when the request passes; a non-null reply is sent at
            // once with the HTTP status mapped from its code.
            if((response = this.validateRequest(exchange)) != null) {
                this.sendResponse(exchange, response, ServerError.castIntCode2HttpCode(response.getCode()));
                return;
            }

            // setConnectionPool must be called before any request. databaseName was filled in by
            // checkRequest during validation, which is why the session is opened only after that
            // step.
            Objects.requireNonNull(this.connectionPool, "[BaseHttpHandler.handle] Pula polaczen bazodanowych nie moze byc null");
            this.dbSession = new KsefTokenManager(this.connectionPool.openConnection(this.databaseName), this.logger);

            String msgSubcription = "";
            // True only when the request path equals the test endpoint's path, ignoring case; that
            // endpoint is served even after the subscription has expired.
            boolean isTestMode = EndpointType.Test.getValue().compareToIgnoreCase(exchange.getRequestURI().getPath()) == 0;
            // serverConfig must be set here. In test mode the subscription is not checked,
            // msgSubcription stays empty, and neither the rejection nor the later note happens.
            if(!this.serverConfig.isTestMode()) {
                msgSubcription = this.checkSubscription();
                //Jezeli subskrypcja wygasla oraz endpoint nie jest 'test', zadanie jest odrzucane
                if (!isTestMode && !msgSubcription.trim().isEmpty()) {
                    // An empty otherError adds no extra exception, so the reply carries only the
                    // expiry reason added on the next line.
                    response = this.createResponseWithException(null, "", ServerError.errServer_FORBIDDEN_SUBSCRIPTION, "Odnów subskrypcję, aby kontynuować korzystanie");
                    response = this.addException(response, ExceptionMsgCode.expMsgCode_SUBCRIPTION_EXPIRED.getCode(), msgSubcription, null);
                    this.sendResponse(exchange, response, ServerError.castIntCode2HttpCode(response.getCode()));
                    return;
                }
            }

            // Subclasses supply the real work here; the default implementation answers BAD_REQUEST
            // for an endpoint that is not handled.
            response = this.processRequest(exchange);
            int httpStatusCode;
            if(response != null) {
                httpStatusCode= ServerError.castIntCode2HttpCode(response.getCode());
            }
            else {
                // A null reply from processRequest is turned into an internal server error, so the
                // client always gets a JSON body.
                response = this.createResponseWithException(null, "Wystąpił problem z utworzenie odpowiedzi zwrotnej na żądanie.", ServerError.errServer_INTERNAL_SERVER_ERROR, "Błąd utworzenia odpowiedzi");
                httpStatusCode= ServerError.castIntCode2HttpCode(response.getCode());
                log(Level.WARNING, "Obrobka zadania zwrocila pusty MESSAGE", this.logContext);
            }

            //Jezeli jest ustawiony endpoint testowy oraz subskrypcja wygasla to dodaj
            // komunikat do odpowiedzi oraz zachowaj status
            if(isTestMode && !msgSubcription.trim().isEmpty()){
                // On the test endpoint the request still runs; the expiry reason is appended as an
                // extra exception while the status from processRequest is kept.
                response = this.addException(response, ExceptionMsgCode.expMsgCode_SUBCRIPTION_EXPIRED.getCode(), msgSubcription, null);
            }
            this.sendResponse(exchange, response, httpStatusCode);

        } catch (Exception e) {
            // Any failure becomes an internal-error reply. The text comes from the exception's
            // cause when the cause has a message, e.g. a wrapped "Connection refused"; otherwise
            // it names the operation from logContext.
            String msg = "";

            if(e != null && e.getCause() != null && e.getCause().getMessage() != null) {
                msg = e.getCause().getMessage();
            }
            else {
                msg = "Blad dla operacji: " + this.logContext;
            }
            msg = "Wystapil blad przy przetwarzaniu zapytania przez serwer. " + msg;
            ResponseMessage errResponse = this.internalErrorResponse(exchange, msg);

            String log = msg;
            log = log.concat(" ").concat(JsonUtil.toJson(e));
            this.log(Level.SEVERE, log, this.logContext);
            int httpStatusCode = ServerError.castIntCode2HttpCode(errResponse.getCode());
            // The nested try stops a failure while sending the error reply from escaping handle.
            try {
                this.sendResponse(exchange, errResponse, httpStatusCode);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        } finally {
            // Runs on every path, so the database session and the exchange are released even after
            // an early return or an exception.
            if(this.dbSession != null) {
                dbSession.closeDatabase();
            }
            if(exchange != null) {
                exchange.close();
            }
        }
    }

    /**
     * checkRequest has already required a Content-Type on POST, so the header lookup finds a
     * value. Content types starting with application/xml, in any case, go to the raw-bytes reader;
     * all others go to the text reader.
     */
    protected void handlePost(HttpExchange exchange) {
        this.log(Level.INFO, "Przetworzenie zapytania POST", this.logContext);
        if(exchange.getRequestHeaders().getFirst("Content-Type").toLowerCase().startsWith("application/xml")) {
            this.readXmlBody(exchange);
        } else {
            this.readBody(exchange);
        }

        // The hooks default to false, so afterProcessing runs only when a subclass enables it.
        if(this.isPostProcessingEnabled() == false) {
            return;
        }

        this.afterProcessing();
    }

    /**
     * Reads no body; it only runs afterProcessing when the subclass enables it for this exchange.
     */
    protected void handleGet(HttpExchange exchange) {
        this.log(Level.INFO, "Przetworzenie zapytania GET", this.logContext);
        if(this.isGetProcessingEnabled(exchange) == false) {
            return;
        }

        this.afterProcessing();
    }

    protected boolean isPostProcessingEnabled() {
        return false;
    }

    protected boolean isGetProcessingEnabled(HttpExchange exchange) {
        return false;
    }

    protected void afterProcessing() {
    }

    /**
     * Receives the UTF-8 text read by readBody; it is not called for an empty body.
     */
    protected abstract void processBody(String bodyData);

    /**
     * Receives the raw bytes read by readXmlBody. The default ignores them, so XML handlers must
     * override it.
     */
    protected void onRawBody(byte[] bodyData) {
    }

    /**
     * Any exception here, whether from reading or thrown by processBody, for example a parse
     * error, is caught and turned into errorMessage, so callers must check that field rather than
     * expect an exception.
     */
    protected void readBody(HttpExchange exchange) {
        String bodyInfo = "Tresc body: ";
        String body = "";

        this.log(Level.INFO, "Odczyt tresci zapytania z body", this.logContext);
        try (InputStream requestBody = exchange.getRequestBody()) {
            body = new String(requestBody.readAllBytes(), StandardCharsets.UTF_8);

            if(body.isEmpty() == true) {
                this.errorMessage = "Wartość \"body\" nie została podana w żądaniu";
                this.log(Level.WARNING, "Wartosc \"body\" nie zostala podana w zadaniu", this.logContext);
                return;
            }

            String log = bodyInfo.concat(body);
            this.log(Level.FINEST, log, this.logContext);

            this.processBody(body);
        } catch (Exception e) {
            String log = "Blad odczytu body: ".concat(JsonUtil.toJson(e));
            this.log(Level.WARNING, log, this.logContext);
            StringBuilder stringBuilder = new StringBuilder();
            // Zdefiniuj komunikat błędu
            stringBuilder.append("Przesłany json jest niepoprawny. ");
            // Zidentyfikuj przyczynę błędu
            stringBuilder.append(e.getMessage()).append(" ");
            // Ekstrahuj json
            String json = body.replace("\r\n", " ").replace("\n", " ");
            // Dodaj json
            stringBuilder.append("\r\n").append("JSON: ").append(json);

            errorMessage = stringBuilder.toString();
            return;
        }
    }

    /**
     * Unlike readBody, only IOException is caught, so an exception thrown by onRawBody propagates
     * to handle, which answers with an internal error.
     */
    protected void readXmlBody(HttpExchange exchange) {
        byte[] binData = null;
        String bodyInfo = "Tresc body: ";
        String body = "";

        this.log(Level.INFO, "Odczyt tresci zapytania z body w formacie xml", logContext);
        try (InputStream requestBody = exchange.getRequestBody()) {
            binData = requestBody.readAllBytes();
            body = new String(binData, StandardCharsets.UTF_8);

            if (body.isEmpty()) {
                errorMessage = "Wartość \"body\" nie została podana w żądaniu";
                this.log(Level.WARNING, "Wartosc \"body\" nie zostala podana w zadaniu", logContext);
                return;
            }

            String log = bodyInfo.concat(body);
            this.log(Level.FINEST, log, logContext);

            this.onRawBody(binData);
        } catch (IOException e) {
            // Here line breaks are removed, not replaced by spaces, e.g. "<a>\n</a>" becomes
            // "<a></a>".
            body = body.replace("\r\n", "");
            body = body.replace("\n", "");
            this.errorMessage = "Przesłany json jest niepoprawny: ";
            this.errorMessage = this.errorMessage.concat(body);
            String log = "Blad odczytu body: ".concat(JsonUtil.toJson(e));
            this.log(Level.WARNING, log, logContext);
            return;
        }
    }

    /**
     * Maps the check result to a reply. Any result other than UNAUTHORIZED or WRONG_CONTENT_TYPE
     * returns null, which handle treats as a pass.
     */
    protected ResponseMessage validateRequest(HttpExchange exchange) {
        ServerError result = checkRequest(exchange);

        switch (result) {
            case errServer_OK:
                return null;

            case errServer_UNAUTHORIZED:
                return unauthorizedResponse();

            case errServer_WRONG_CONTENT_TYPE:
                return wrongContentTypeResponse();
        }

        return null;
    }

    /**
     * Side effects on fields: it sets productionMode and databaseName for the current request. The
     * key is checked first, so an unauthorized request changes neither field.
     */
    private ServerError checkRequest(HttpExchange exchange) {
        StringBuilder sb = new StringBuilder();
        String configApiKey = "";
        String expectedApiKey = this.apiKey;

        if(this.serverConfig != null && this.serverConfig.getApiKey() != null) {
            configApiKey = this.serverConfig.getApiKey();
        }

        // With no configured key, the expected value is apiKey alone.
        expectedApiKey = expectedApiKey.concat(configApiKey);

        // The first test requires the header to be present and equal ignoring case and surrounding
        // spaces. Because of the short-circuit, getFirst is non-null in the second test, which
        // compares the exact bytes in constant time, so the case must match as well.
        if(hasHeaderValue(exchange, "X-Api-Key", expectedApiKey) == false
                || !MessageDigest.isEqual(expectedApiKey.getBytes(StandardCharsets.UTF_8), exchange.getRequestHeaders().getFirst("X-Api-Key").trim().getBytes(StandardCharsets.UTF_8))) {
            return ServerError.errServer_UNAUTHORIZED;
        }

        sb.append("Wersja PcKSeF: ").append(AppInfo.getVersion())
        .append(", Adres klienta: ").append(exchange.getRemoteAddress().getAddress().getHostAddress());

        // Reset to demo on each request. Only a Ksef-Demo value of "false", ignoring case and
        // surrounding spaces, selects production; a missing header or any other value means demo.
        this.setProductionMode(false);
        if(hasHeaderValue(exchange, "Ksef-Demo", "false") == true) {
            this.setProductionMode(true);
            sb.append(", ").append("Laczenie z KSeF w trybie PRODUKCYJNYM");
        } else {
            sb.append(", ").append("Laczenie z KSeF w trybie DEMO.");
        }
        this.log(Level.FINEST, sb.toString(), this.logContext);

        // POST accepts only these exact values, ignoring case: application/json, application/json;
        // charset=utf-8, or application/xml. For example, "application/xml; charset=utf-8" is
        // rejected.
        if("POST".equals(exchange.getRequestMethod()) == true) {
            if(hasHeaderValue(exchange, "Content-Type", "application/json") == false && hasHeaderValue(exchange, "Content-Type", "application/json; charset=utf-8") == false){
                if(hasHeaderValue(exchange, "Content-Type", "application/xml") == false) {
                    return ServerError.errServer_WRONG_CONTENT_TYPE;
                }
            }
        }

        // PUT requires application/octet-stream. Other methods such as GET have no content-type
        // check.
        if("PUT".equals(exchange.getRequestMethod()) == true) {
            if(hasHeaderValue(exchange, "Content-Type", "application/octet-stream") == false) {
                return ServerError.errServer_WRONG_CONTENT_TYPE;
            }
        }

        // The value is null when the header is missing and "" when the request has no headers at
        // all; handle passes it to openConnection either way, and a blank name is logged as the
        // other connection mode.
        this.databaseName = getHeaderValue(exchange, "NoviCloud");
        if(this.databaseName == null || this.databaseName.trim().isEmpty() == true) {
            log(Level.INFO, "Laczenie z baza w trybie PC-Market", this.logContext);
        }
        else {
            log(Level.INFO, "Laczenie z baza w trybie NoviCloud", this.logContext);
        }


        return ServerError.errServer_OK;
    }

    private ResponseMessage unauthorizedResponse() {
        log(Level.WARNING, "Klucz autoryzacyjny do komunikacji z serwisem nie zostal podany lub jest bledny.", this.logContext);
        return createResponse(ServerError.errServer_UNAUTHORIZED, "Klucz autoryzacyjny do komunikacji z serwisem nie został podany lub jest błędny.");
    }

    private ResponseMessage wrongContentTypeResponse() {
        log(Level.WARNING, "W przeslanym zadaniu do serwera nie zostal ustawiony parametr Content-Type lub jest bledny.", this.logContext);
        return createResponse(ServerError.errServer_WRONG_CONTENT_TYPE, "W przesłanym żądaniu do serwera nie został ustawiony parametr Content-Type lub jest błędny.");
    }

    /**
     * Logs a variant without diacritics and returns the client variant with diacritics. Both carry
     * the endpoint URI and the exception text, with INTERNAL_SERVER_ERROR as the status.
     */
    private ResponseMessage internalErrorResponse(HttpExchange exchange, String exception) {
        String sb = "";
        sb = sb.concat("Wystapil nieoczekiwany blad przy probie przetworzenia zapytania. Endpoint: ");
        sb = sb.concat(exchange.getRequestURI().toString());
        sb = sb.concat(" Zapytanie nie moglo zostać wykonane.");
        sb = sb.concat(" Exception: ").concat(exception);
        log(Level.WARNING, sb, this.logContext);

        sb = "";
        sb = sb.concat("Wystąpił nieoczekiwany błąd przy próbie przetworzenia zapytania. Endpoint: ");
        sb = sb.concat(exchange.getRequestURI().toString());
        sb = sb.concat(" Zapytanie nie mogło zostać wykonane.");
        sb = sb.concat(" Exception: ").concat(exception);
        return createResponse(ServerError.errServer_INTERNAL_SERVER_ERROR, sb);
    }

    /**
     * Default for endpoints a subclass does not handle: it logs the URI and answers BAD_REQUEST.
     */
    protected ResponseMessage processRequest(HttpExchange exchange) {
        String sb = "";

        sb = sb.concat("Endpoint ");
        sb = sb.concat(exchange.getRequestURI().toString());
        sb = sb.concat(" nie jest obslugiwany.");
        log(Level.WARNING, sb, this.logContext);

        sb = "";
        sb = sb.concat("Endpoint ");
        sb = sb.concat(exchange.getRequestURI().toString());
        sb = sb.concat(" nie jest obsługiwany.");
        return createResponse(ServerError.errServer_BAD_REQUEST, sb);
    }

    /**
     * The log line names the rejected HTTP method, but the client reply only says the endpoint is
     * not supported.
     */
    protected ResponseMessage badMethodResponse(HttpExchange exchange) {
        String sb = "";

        sb = sb.concat("Endpoint ");
        sb = sb.concat(exchange.getRequestURI().toString());
        sb = sb.concat(" nie obsluguje metody ");
        sb = sb.concat(exchange.getRequestMethod());
        log(Level.WARNING, sb, this.logContext);

        sb = "";
        sb = sb.concat("Endpoint ");
        sb = sb.concat(exchange.getRequestURI().toString());
        sb = sb.concat(" nie jest obsługiwany.");
        return createResponse(ServerError.errServer_BAD_REQUEST, sb);
    }

    /**
     * Message and code come from the ServerError constant, details from the caller, and the
     * timestamp is the current local time. handle later maps the code to the HTTP status.
     */
    protected ResponseMessage createResponse(ServerError error, String details) {
        ResponseMessage message = new ResponseMessage();
        ResponseMessageContent content = new ResponseMessageContent();
        content.setMessage(error.getDetails());
        content.setDetails(details);
        message.setCode(error.getCode());
        message.setContent(content);
        message.setTimestamp(LocalDateTime.now());
        return message;
    }

    /**
     * The whole JSON reply is logged at INFO. An IOException is only logged, not rethrown, so the
     * caller cannot tell that the reply was lost.
     */
    protected void sendResponse(HttpExchange exchange, ResponseMessage response,  int httpCode) {
        String responseBody = "";
        this.logWithFlag(Level.INFO, "Przeslanie odpowiedzi na zadanie", this.logContext, false);
        String jsonResponse = JsonUtil.toJson(response);

        String log = "Wiadomosc zwrotna: ".concat(jsonResponse);
        log(Level.INFO, log, this.logContext);

        try (OutputStream os = exchange.getResponseBody()) {
            byte[] responseBytes = jsonResponse.getBytes(StandardCharsets.UTF_8);

            // The header must be added before sendResponseHeaders. The declared length is the
            // UTF-8 byte count, not the character count, e.g. "ó" counts as two bytes.
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(httpCode, responseBytes.length);
            os.write(responseBytes);
        } catch (IOException e) {
            String msg = "Błąd przesłania odpowiedzi: ".concat(JsonUtil.toJson(e));
            this.log(Level.WARNING, msg, this.logContext);
        }
    }

    /**
     * Follows the same convention as validateRequest: null means the header passed, and non-null
     * is a BAD_REQUEST reply ready to send.
     */
    protected ResponseMessage checkRequestHeader(RequestHeader header) {
        if(header == null){
            this.log(Level.WARNING, "Wartosc przeslana w \"body\" jest pusta lub nie mogla zostac poprawnie przetworzona.", this.logContext);
            return this.createResponse(ServerError.errServer_BAD_REQUEST, "Wartość przesłana w \"body\" jest pusta lub nie mogła zostać poprawnie przetworzona.");
        }
        return null;
    }

    protected ResponseMessage createResponseWithContent(IKsefContent content, ServerError error, String details) {
        ResponseMessage message = this.createResponse(error, details);
        message.getContent().setKsefContent(content);
        return message;
    }

    /**
     * otherError must not be null. When ex1 is given, its reference number is copied and each of
     * its details becomes one exception entry, in list order. A non-empty otherError is added last
     * with its line breaks turned into "; ", e.g. "a\r\nb" becomes "a; b".
     */
    protected ResponseMessage createResponseWithException(ExceptionModel ex1, String otherError, ServerError error, String details) {
        ResponseMessage message = this.createResponse(error, details);
        KsefContentException exception = null;

        if(ex1 != null)
        {
            exception = new KsefContentException();
            message.getContent().setReferenceNumber(ex1.getException().getReferenceNumber());
            exception.setKsefException(ex1);

            for(ExceptionDetail d : ex1.getException().getExceptionDetailList()){
                message = this.addException(message, String.valueOf(d.getExceptionCode()), d.getExceptionDescription(), d.getDetails());
            }
        }

        if(!otherError.isEmpty()){
            message = this.addException(message, "", otherError.replace("\r\n", "; ").replace("\n", "; "), null);
        }
        // The KSeF content is the wrapped exception, or null when ex1 was null.
        message.getContent().setKsefContent(exception);

        return message;
    }


    /**
     * Creates the exception list when none exists yet, then appends to it. It changes and returns
     * the same message object, so reassigning the result is only for convenience.
     */
    protected ResponseMessage addException(
            ResponseMessage message, String code, String description, ArrayList<String> details
    ) {
        ResponseMassageException ex = new ResponseMassageException();
        ex.setCode(code);
        ex.setDescription(description);
        ex.setDetails(details);

        if(message.getContent().getExceptions() == null){
            ArrayList<ResponseMassageException> list = new ArrayList<ResponseMassageException>();
            list.add(ex);
            message.getContent().setExceptions(list);
        } else {
            message.getContent().getExceptions().add(ex);
        }

        return message;
    }

    /**
     * Compares only the first value of the header, trimmed and ignoring case. A missing header
     * gives false, because equalsIgnoreCase(null) is false.
     */
    private boolean hasHeaderValue(HttpExchange exchange, String fieldName, String value) {
        Headers headers;

        headers = exchange.getRequestHeaders();

        if(headers == null || headers.size() == 0) {
            this.log(Level.WARNING, "Brak wartosci dla naglowka", this.logContext);
            return false;
        }

        String headerValue = headers.getFirst(fieldName);
        if (headerValue != null) {
            headerValue = headerValue.trim();
        }

        if (!value.equalsIgnoreCase(headerValue)) {
            return false;
        }

        return true;
    }

    private String getHeaderValue(HttpExchange exchange, String fieldName) {
        Headers headers;

        headers = exchange.getRequestHeaders();

        if(headers == null || headers.size() == 0) {
            this.log(Level.WARNING, "Brak wartosci dla naglowka", this.logContext);
            return "";
        }

        // Every request header is logged, with the X-Api-Key value replaced by asterisks.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String headerName = entry.getKey();
            List<String> headerValues = entry.getValue();

            // Maskowanie wartosci naglowka X-Api-Key
            String visibleText = headerName + ": " + headerValues;
            if(headerName.equalsIgnoreCase("X-Api-Key") == true) {
                visibleText = headerName + ": ************";
            }

            this.log(Level.INFO, visibleText, this.logContext);
        }

        String headerValue = headers.getFirst(fieldName);
        log(Level.INFO, "Wartosc dla pola [" + fieldName + ":" + headerValue + "]", this.logContext);

        return headerValue;
    }

    /**
     * Adds a validation error when the token is missing, creating a BAD_REQUEST reply if none
     * exists yet, so checks can be chained and their errors collected.
     */
    protected ResponseMessage checkAuthToken(RequestMessageAuthToken requestToken, ResponseMessage response) {
        if(requestToken == null){
            response = this.addValidationError(response, ExceptionMsgCode.expMsgCode_NO_FIELD_authToken.getCode(), "Pole \"authToken\" nie zostało podane.");
        }
        return response;
    }

    /**
     * Accumulates errors: the first call creates the BAD_REQUEST reply and later calls append to
     * it.
     */
    protected ResponseMessage addValidationError(ResponseMessage response, String code, String description) {
        if(response == null) {
            response = this.createResponse(ServerError.errServer_BAD_REQUEST, "Błąd walidacji pól zapytania \"body\"");
        }
        response = this.addException(response, code, description, null);
        this.log(Level.WARNING, description, this.logContext);
        return response;
    }

    /**
     * setTokenManager and setTokenService must have been called, and it must run inside handle,
     * because it uses the current database session, URL and mode. authToken and authData are
     * stored even when the returned reply is an error.
     */
    protected ResponseMessage refreshToken(ResponseMessage response, RequestMessageAuthToken requestToken) {
        boolean doRefresh = true;

        //Dla faktury offline tokeny dostepowe nie sa odswiezane
        if(this.isOffline()){
            log(Level.INFO, "Tworzenie faktury offline. Nie bedzie odswiezenia tokenow dostepowych.", this.logContext);
            doRefresh = false;
        }

        TokenManager.TokenResult itemToken = this.tokenManager.requestTokens(this.dbSession, requestToken, this.getTokenService(), this.getApiUrl(), doRefresh, this.isProductionMode());
        response = itemToken.getResponseMessage();
        this.authToken = itemToken.getAuthToken();
        this.authData = itemToken.getAuthData();

        //Tzreba ustawic Session Token dla kontenkstu
        if(response == null && doRefresh == true)
        {
            String sessionToken = itemToken.getAccessToken();
            this.setSessionToken(sessionToken);
            if(sessionToken.trim().isEmpty() == true){
                response = this.addValidationError(response, ExceptionMsgCode.expMsgCode_ACCESS_TOKEN_Read_Error.getCode(),
                        "Wystąpił problem z odczytem tokenu dostępowego dla bieżącego kontekstu autoryzacji. Kontekst autoryzacji: \""+KsefTokenManager.describeTokenHolder(this.authToken)+"\".");
            }
        }

        return response;
    }

    /**
     * Must run inside handle, while dbSession is set. It stores the encrypted token and its
     * validity under the key built from the request token, closes the connection it obtained, and
     * returns false when there is no connection or a write fails.
     */
    protected boolean saveAccessToken(ContextSessionModel sessionModel, RequestMessageAuthToken requestToken) {
        this.log(Level.INFO, "Zapis odswiezonego tokenu accessToken do bazy", this.logContext);
        
        boolean result = true;

        String hashKey = KsefTokenManager.buildAuthTokenKey(requestToken);

        DbConnection session = null;

        try {
            session = this.dbSession.getDatabaseConnection();
            if(session == null) {
                log(Level.WARNING, "Brak polaczenia z baza danych. Token dostepowy nie zostanie zapisany.", this.logContext);
                return false;
            }

            //Zapis odswiezonej wartosci dla klucza "accessToken"
            DbWriter.writeValue(session, KsefTokenManager.encryptToken(sessionModel.getAccessToken().getToken()), hashKey, "AccessToken", 0, false);
            DbWriter.writeValue(session, sessionModel.getAccessToken().getValidUntil(), hashKey, "AccessTokenValidUntil", 0, false);

        } catch (Exception e1) {
            String msg_exception = JsonUtil.toJson(e1);
            log(Level.WARNING, msg_exception, this.logContext);
            return false;
        } finally {
            if(session != null) {
                session.close();
            }
        }

        return result;
    }

    /**
     * Returns "" while the subscription is valid, and otherwise the reason it is not. A missing
     * stamp or one that cannot be parsed also produces a reason.
     */
    private String checkSubscription() {
        StringBuilder msg = new StringBuilder();
        String val = dbSession.queryConfigText("_Serial", "DataSerializacji");
        if(val == null){
            return "Brak daty subskrypcji";
        }

        LocalDate dateNowWrd;
        LocalDate dateSerialized;

        try {
            // The stamp must match yyyyMMddHHmmssSSS; only its date part is kept. It expires 395
            // days (365 + 30) after that date.
            dateSerialized = LocalDate.parse(val, DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")).plusDays(365).plusDays(30);
            dateNowWrd = LocalDate.now();
        }
        catch (Exception e){
            String msg_exception = JsonUtil.toJson(e);
            log(Level.WARNING, msg_exception, this.logContext);
            return "Błąd walidacji daty subskrypcji.";
        }

        // Access stays open on the expiry day itself, because only a later date counts as expired.
        if(dateNowWrd.isAfter(dateSerialized) == false){
            return "";
        }

        msg.append("Dostęp do aplikacji jest zablokowany, ponieważ subskrypcja wygasła. Odnów ją, aby kontynuować korzystanie.");
        msg.append(" ");
        msg.append("Subskrypcja wygasła: ");
        msg.append(dateSerialized);
        return msg.toString();
    }

}
