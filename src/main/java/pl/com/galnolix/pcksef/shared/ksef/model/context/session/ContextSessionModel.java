/*
 * The tokens that KSeF gives for a redeemed authentication: the access token and the refresh
 * token, each with its expiry.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import pl.com.galnolix.pcksef.shared.ksef.model.AuthenticationTokenModel;

public class ContextSessionModel {

    private AuthenticationTokenModel accessToken = new AuthenticationTokenModel();
    private AuthenticationTokenModel refreshToken = new AuthenticationTokenModel();

    public AuthenticationTokenModel getAccessToken() { return accessToken; }
    public void setAccessToken(AuthenticationTokenModel accessToken) { this.accessToken = accessToken; }
    public AuthenticationTokenModel getRefreshToken() { return refreshToken; }
    public void setRefreshToken(AuthenticationTokenModel refreshToken) { this.refreshToken = refreshToken; }
}
