/*
 * The token-session init document; the XML builder keeps a slot for one and fills none.
 */
package pl.com.galnolix.pcksef.ksef.model.session.init.schema;

public class InitSessionTokenRequest {
}
