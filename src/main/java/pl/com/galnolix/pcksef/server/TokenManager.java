/*
 * Finds the KSeF token that a request's authorization uses (user, shop, workstation, else the
 * general one) and, for online work, the access token of a KSeF session: the one kept in the
 * database while it is valid, else a new one from KsefAuthenticator, which is then kept.
 */
package pl.com.galnolix.pcksef.server;

import java.time.OffsetDateTime;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.server.KsefAuthenticator.TokenScope;
import pl.com.galnolix.pcksef.shared.client.request.EKsefAuthTokenType;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.ContextSessionModel;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.EPublicKeyUsage;
import pl.com.galnolix.pcksef.shared.server.ExceptionMsgCode;
import pl.com.galnolix.pcksef.shared.server.ServerError;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMassageException;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMessage;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMessageContent;
import unnamed.AppLogger;
import unnamed.DbResource;
import unnamed.DbWriter;

/**
 * Holds only the logger; each requestTokens call does its own database lookups, so no token state
 * is kept between calls in this object.
 */
public class TokenManager {

    /** What requestTokens found: an error answer, or the authorization used and its tokens. */
    public static class TokenResult {
        /**
         * Non-null only when requestTokens failed, so callers check this before using the other
         * fields.
         */
        private ResponseMessage responseMessage;
        private RequestMessageAuthToken authToken;
        private AuthData authData;
        /**
         * Stays empty when requestTokens runs with doRefresh false or fails before a session token
         * is found.
         */
        private String accessToken = "";

        public ResponseMessage getResponseMessage() { return responseMessage; }
        public RequestMessageAuthToken getAuthToken() { return authToken; }
        public AuthData getAuthData() { return authData; }
        public String getAccessToken() { return accessToken; }
    }

    private final AppLogger logger;

    public TokenManager(AppLogger logger) {
        this.logger = logger;
    }

    /**
     * First chooses the authorization that has a stored KSeF token, then reads its AuthData; only
     * with doRefresh does it go on to reuse a stored access token or authenticate anew.
     */
    public TokenResult requestTokens(KsefTokenManager db, RequestMessageAuthToken request, TokenRefresher keys,
            String apiUrl, boolean doRefresh, boolean production) {
        TokenResult result = new TokenResult();
        Map<TokenScope, String> tokens = db.loadKsefTokens(request);
        RequestMessageAuthToken used = null;
        String cipheredToken = null;
        // Scopes are tried in the declaration order of TokenScope and the first one present in the
        // loaded map wins, so a token under an earlier scope hides any later one.
        for (TokenScope scope : TokenScope.values()) {
            if (tokens.containsKey(scope)) {
                used = authorizationOf(scope, request);
                cipheredToken = tokens.get(scope);
                break;
            }
        }
        // An empty map, or one with no TokenScope key, gives an error answer with authToken and
        // authData left null.
        if (used == null) {
            result.responseMessage = error(ExceptionMsgCode.expMsgCode_ACCESS_TOKEN_Read_Error,
                    "Brak tokenu KSeF dla kontekstu autoryzacji: " + KsefTokenManager.describeTokenHolder(request));
            return result;
        }
        result.authToken = used;
        // The authorization data is read from the KSeFKonfig section under the key built from the
        // chosen authorization, not from the incoming request.
        result.authData = AuthData.fromEntry(db.queryConfigValueWithFlag("KSeFKonfig", KsefTokenManager.buildTokenKey(used), true));
        // Without a refresh the result carries the authorization and AuthData but no access token,
        // and no call to KSeF is made.
        if (!doRefresh) {
            return result;
        }
        String section = KsefTokenManager.buildAuthTokenKey(used);
        String validUntil = db.queryConfigValue(section, "AccessTokenValidUntil");
        // A stored token is reused only while its expiry is more than one minute away; for
        // example, valid until 12:00:30 at a local time of 11:59:45 gives 12:00:45 as the limit,
        // which is not before the expiry, so a new session is opened. A stored text that
        // OffsetDateTime cannot parse throws out of this method.
        if (AuthData.hasText(validUntil) && OffsetDateTime.parse(validUntil).toLocalDateTime().isAfter(LocalDateTime.now().plusMinutes(1))) {
            result.accessToken = KsefTokenManager.decryptToken(db.queryConfigValueWithFlag(section, "AccessToken", true));
            // If the stored token decrypts to no text, the code falls through to a new
            // authentication.
            if (AuthData.hasText(result.accessToken)) {
                return result;
            }
        }
        KsefAuthenticator authenticator = new KsefAuthenticator(apiUrl);
        ContextSessionModel session = authenticator.authenticate(KsefTokenManager.decryptToken(cipheredToken), result.authData.getNip(),
                keys.getPublicKeyCertificate(EPublicKeyUsage.KsefToken_Encryption, production), keys.getCryptoService());
        // On failure authToken and authData stay set next to the error answer, and the
        // authenticator's last error is both logged and returned.
        if (session == null) {
            logger.log(Level.WARNING, authenticator.getLastError());
            result.responseMessage = error(ExceptionMsgCode.expMsgCode_ACCESS_TOKEN_Read_Error, authenticator.getLastError());
            return result;
        }
        result.accessToken = session.getAccessToken().getToken();
        // A failed save is only logged and the new token is still returned, so a later call may
        // authenticate again.
        try (DbResource resource = db.getDatabaseConnection()) {
            DbWriter.writeValue(resource, KsefTokenManager.encryptToken(result.accessToken), section, "AccessToken", 0, false);
            DbWriter.writeValue(resource, session.getAccessToken().getValidUntil(), section, "AccessTokenValidUntil", 0, false);
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "Token dostepowy nie zostal zapisany: " + e.getMessage());
        }
        return result;
    }

    /**
     * Picks the authorization type for the scope and takes the identifier from the matching
     * request field, falling back to request.getId() when that field has no text; any other scope
     * gives kattNone with an empty identifier.
     */
    private static RequestMessageAuthToken authorizationOf(TokenScope scope, RequestMessageAuthToken request) {
        switch (scope) {
            case typcrtkUzytkownik:
                return new RequestMessageAuthToken(EKsefAuthTokenType.kattUser, firstText(request.getUserId(), request.getId()));
            case typcrtkKontr:
                return new RequestMessageAuthToken(EKsefAuthTokenType.kattShop, firstText(request.getShopId(), request.getId()));
            case typcrtkStanowisko:
                return new RequestMessageAuthToken(EKsefAuthTokenType.kattWorkstation, firstText(request.getWorkstationId(), request.getId()));
            default:
                return new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, "");
        }
    }

    /**
     * Returns second whenever AuthData.hasText rejects first, even if second is itself empty or
     * null.
     */
    private static String firstText(String first, String second) {
        return AuthData.hasText(first) ? first : second;
    }

    /**
     * Every error is sent as BAD_REQUEST whatever code is passed; the code appears only in the
     * single exception entry, and the text is used both as details and as that entry's
     * description.
     */
    private static ResponseMessage error(ExceptionMsgCode code, String text) {
        ResponseMessage message = new ResponseMessage();
        ResponseMessageContent content = new ResponseMessageContent();
        content.setMessage(ServerError.errServer_BAD_REQUEST.getDetails());
        content.setDetails(text);
        ResponseMassageException exception = new ResponseMassageException();
        exception.setCode(code.getCode());
        exception.setDescription(text);
        content.setExceptions(new ArrayList<>(List.of(exception)));
        message.setCode(ServerError.errServer_BAD_REQUEST.getCode());
        message.setContent(content);
        message.setTimestamp(LocalDateTime.now());
        return message;
    }
}
