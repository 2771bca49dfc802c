/*
 * What a KSeF public key certificate is for (usage in /security/public-key-certificates).
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

public enum EPublicKeyUsage {
    KsefToken_Encryption("KsefTokenEncryption"),
    Symmetric_Key_Encryption("SymmetricKeyEncryption");

    private final String value;

    EPublicKeyUsage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
