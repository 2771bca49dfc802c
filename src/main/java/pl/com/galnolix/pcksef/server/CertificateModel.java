/*
 * An offline certificate of an authorization, as its database entry keeps it: the certificate
 * and the private key in PEM text, and the key's password.
 */
package pl.com.galnolix.pcksef.server;

public class CertificateModel {

    /** A PEM text. */
    public static class Pem {
        private String str;

        public String getStr() {
            return str;
        }
    }

    private Pem crt;
    private Pem key;
    private String pass;

    public Pem getCrt() {
        return crt;
    }

    public Pem getKey() {
        return key;
    }

    public String getPass() {
        return pass;
    }
}
