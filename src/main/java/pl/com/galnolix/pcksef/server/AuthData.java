/*
 * What an authorization's database entry holds besides its KSeF token: the context NIP and the
 * offline certificates by alias. The entry is a JSON object, e.g.
 * {"KodPCMTokenKsef": "<ciphered token>", "Nip": "...", "Certyfikaty": {"<alias>": {...}}}.
 * The static helpers read such entries, certificates and keys.
 */
package pl.com.galnolix.pcksef.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import unnamed.JsonUtil;

public class AuthData {

    /** The NIP that a certificate's subject names, if it names one. */
    public static class SubjectInfo {
        private final String nip;

        SubjectInfo(String nip) {
            this.nip = nip;
        }

        public String getNip() {
            return nip;
        }

        public boolean isNipSubject() {
            return hasText(nip);
        }
    }

    @SerializedName("Nip")
    private String nip;
    @SerializedName("Certyfikaty")
    private HashMap<String, CertificateModel> certificates = new HashMap<>();

    /** The entry's data; an entry that is not JSON gives no NIP and no certificates. */
    public static AuthData fromEntry(String entry) {
        try {
            AuthData data = JsonUtil.fromJson(AuthData.class, entry);
            if (data != null) {
                return data;
            }
        } catch (RuntimeException e) {
            // not a JSON entry
        }
        return new AuthData();
    }

    public String getNip() {
        return nip;
    }

    public Map<String, CertificateModel> getCertificates() {
        return certificates;
    }

    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** The text of the field of the JSON entry; "" when the entry or the field is missing. */
    public static String readValue(String entry, String field) {
        try {
            JsonElement value = JsonParser.parseString(entry).getAsJsonObject().get(field);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The alias of the authorization's certificate: its token key, with "_Offline" for offline use. */
    public static String getCertificateAlias(RequestMessageAuthToken token, boolean offline) {
        return KsefTokenManager.buildTokenKey(token) + (offline ? "_Offline" : "");
    }

    public static X509Certificate parseCertificate(String pem) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The EC key of PKCS#8 PEM text, encrypted with the password or not. */
    public static PrivateKey parsePrivateKey(String pem, char[] password) throws GeneralSecurityException, java.io.IOException {
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PKCS8EncodedKeySpec spec;
        if (pem.contains("ENCRYPTED")) {
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
            // A PBES2 key names its real algorithm (PBEWithHmacSHA256AndAES_256, say) in its parameters.
            String algorithm = info.getAlgName().equals("PBES2") ? info.getAlgParameters().toString() : info.getAlgName();
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password)), info.getAlgParameters());
            spec = info.getKeySpec(cipher);
        } else {
            spec = new PKCS8EncodedKeySpec(der);
        }
        return KeyFactory.getInstance("EC").generatePrivate(spec);
    }

    /** The certificate's serial number in hex, as the verification links name a certificate. */
    public static String getIdentifier(X509Certificate certificate) {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    /** The NIP of the subject's organizationIdentifier (VATPL-...) or serialNumber (NIP-...). */
    public static SubjectInfo getSubjectInfo(X509Certificate certificate) throws InvalidNameException {
        for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
            String type = rdn.getType();
            String value = rdn.getValue() instanceof byte[] ? "" : String.valueOf(rdn.getValue());
            if ((type.equals("2.5.4.97") || type.equalsIgnoreCase("organizationIdentifier")) && value.startsWith("VATPL-")) {
                return new SubjectInfo(value.substring(6));
            }
            if ((type.equals("2.5.4.5") || type.equalsIgnoreCase("serialNumber")) && value.startsWith("NIP-")) {
                return new SubjectInfo(value.substring(4));
            }
        }
        return new SubjectInfo(null);
    }
}
