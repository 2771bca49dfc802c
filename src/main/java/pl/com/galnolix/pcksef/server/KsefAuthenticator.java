/*
 * Signs in to KSeF with a KSeF token: asks for a challenge, sends the token encrypted with KSeF's
 * public key ("token|timestamp"), waits until the authentication succeeds and redeems it for an
 * access token. TokenScope names whose token it was.
 */
package pl.com.galnolix.pcksef.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.galnolix.pcksef.shared.ksef.model.AuthenticationTokenModel;
import pl.com.galnolix.pcksef.shared.ksef.model.ChallengeModel;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.ContextSessionModel;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.SessionStatusModel;
import unnamed.ApiResult;
import unnamed.CryptoService;
import unnamed.JsonUtil;
import unnamed.RequestContext;

public class KsefAuthenticator {

    /** Whose KSeF token an authorization uses. */
    public enum TokenScope {
        /**
         * The constant names are used as they stand, and nothing in this class reads them.
         */
        typcrtkUzytkownik,
        typcrtkKontr,
        typcrtkStanowisko,
        typcrtkGlobalny
    }

    /** The answer to the token sign-in: the operation's reference and its authentication token. */
    static class AuthInit {
        /**
         * JsonUtil fills both fields from the ksef-token answer by name, so they have to match its
         * JSON keys.
         */
        String referenceNumber;
        AuthenticationTokenModel authenticationToken;
    }

    private final String apiUrl;
    /**
     * Starts empty and is overwritten by each failure. A later success does not clear it.
     */
    private String lastError = "";

    public KsefAuthenticator(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getLastError() {
        return lastError;
    }

    /** The tokens of the session for the NIP, or null with getLastError telling why. */
    public ContextSessionModel authenticate(String ksefToken, String nip, PublicKeyCertificate key, CryptoService crypto) {
        try {
            // The challenge is asked for without a bearer token and with an empty JSON object as
            // the body.
            ApiResult challengeCall = RequestContext.call("POST", apiUrl + "/auth/challenge", null, "{}");
            if (challengeCall.getStatus() != 200) {
                return fail("challenge", challengeCall);
            }
            ChallengeModel challenge = JsonUtil.fromJson(ChallengeModel.class, challengeCall.getBody());
            // The token and the challenge timestamp, taken as a long, are joined by a bar. For
            // example, token ABC and timestamp 123 give "ABC|123", which is then encrypted.
            byte[] secret = (ksefToken + "|" + challenge.getTimestampAsLong()).getBytes(StandardCharsets.UTF_8);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("challenge", challenge.getChallenge());
            // The context is always of type Nip here.
            body.put("contextIdentifier", Map.of("type", "Nip", "value", nip));
            // The secret is encrypted with the public key of the given certificate and sent as
            // Base64 text.
            body.put("encryptedToken", Base64.getEncoder().encodeToString(
                    crypto.encrypt(crypto.readCertificate(key.getCertificate()).getPublicKey(), secret)));
            ApiResult tokenCall = RequestContext.call("POST", apiUrl + "/auth/ksef-token", null, JsonUtil.toJson(body));
            // KSeF takes the sign-in without finishing it and answers 202. Whether it succeeded is
            // only known from the polling below.
            if (tokenCall.getStatus() != 202) {
                return fail("ksef-token", tokenCall);
            }
            AuthInit init = JsonUtil.fromJson(AuthInit.class, tokenCall.getBody());
            String authToken = init.authenticationToken.getToken();
            // Asks up to 21 times (attempt 0 to 20), 250 ms apart. An HTTP status other than 200
            // gives code 0, and the status check then fails at once. Code 200 ends the loop, 400
            // or more fails, and any other code waits.
            for (int attempt = 0; ; attempt++) {
                ApiResult statusCall = RequestContext.call("GET", apiUrl + "/auth/" + init.referenceNumber, authToken, null);
                int code = statusCall.getStatus() == 200 ? JsonUtil.fromJson(SessionStatusModel.class, statusCall.getBody()).getStatus().getCode() : 0;
                if (code == 200) {
                    break;
                }
                if (code >= 400 || statusCall.getStatus() != 200 || attempt == 20) {
                    return fail("status " + code, statusCall);
                }
                Thread.sleep(250);
            }
            // The authentication token from the sign-in is the bearer for the redeem call, and its
            // body is read as ContextSessionModel.
            ApiResult redeemCall = RequestContext.call("POST", apiUrl + "/auth/token/redeem", authToken, null);
            if (redeemCall.getStatus() != 200) {
                return fail("redeem", redeemCall);
            }
            return JsonUtil.fromJson(ContextSessionModel.class, redeemCall.getBody());
        } catch (Exception e) {
            lastError = "Blad uwierzytelnienia w KSeF: " + e.getMessage();
            return null;
        }
    }

    /**
     * Returns null, so each failing step can return fail(...) directly.
     */
    private ContextSessionModel fail(String step, ApiResult result) {
        lastError = "Blad uwierzytelnienia w KSeF (" + step + "): " + result.getErrorMessage() + " " + result.getBody();
        return null;
    }
}
