/*
 * The JAXB registry of the authentication request package.
 */
package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public AuthTokenRequest createAuthTokenRequest() {
        return new AuthTokenRequest();
    }

    public TContextIdentifier createTContextIdentifier() {
        return new TContextIdentifier();
    }
}
