/*
 * The body that opens an online session: the invoice form code and the encrypted symmetric key
 * with its initialization vector.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.send;

public class InvoiceSessionOnlineReq {

    /** The schema of the invoices sent in the session. */
    public static class FormCode {
        private String systemCode;
        private String schemaVersion;
        private String value;

        public String getSystemCode() { return systemCode; }
        public void setSystemCode(String systemCode) { this.systemCode = systemCode; }
        public String getSchemaVersion() { return schemaVersion; }
        public void setSchemaVersion(String schemaVersion) { this.schemaVersion = schemaVersion; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    /** The session's AES key, encrypted with KSeF's public key, and the IV (both Base64). */
    public static class Encryption {
        private String encryptedSymmetricKey;
        private String initializationVector;

        public String getEncryptedSymmetricKey() { return encryptedSymmetricKey; }
        public void setEncryptedSymmetricKey(String key) { this.encryptedSymmetricKey = key; }
        public String getInitializationVector() { return initializationVector; }
        public void setInitializationVector(String iv) { this.initializationVector = iv; }
    }

    private final FormCode formCode = new FormCode();
    private final Encryption encryption = new Encryption();

    public FormCode getFormCode() { return formCode; }
    public Encryption getEncryption() { return encryption; }
}
