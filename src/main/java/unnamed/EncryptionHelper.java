/*
 * The encryption of one online session: a random AES-256 key and IV, the key encrypted with
 * KSeF's public key (init), the invoice encrypted with AES-CBC, and the SHA-256 hash (Base64)
 * that invoices are known by.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;

public class EncryptionHelper {

    private final byte[] key = new byte[32];
    private final byte[] iv = new byte[16];
    private String encryptedKey;

    public static EncryptionHelper create() {
        EncryptionHelper helper = new EncryptionHelper();
        SecureRandom random = new SecureRandom();
        random.nextBytes(helper.key);
        random.nextBytes(helper.iv);
        return helper;
    }

    /** Encrypts the session key with the certificate's key; isValid says whether it worked. */
    public void init(PublicKeyCertificate certificate) {
        try {
            CryptoService crypto = new CryptoService();
            encryptedKey = Base64.getEncoder().encodeToString(
                    crypto.encrypt(crypto.readCertificate(certificate.getCertificate()).getPublicKey(), key));
        } catch (GeneralSecurityException | RuntimeException e) {
            encryptedKey = null;
        }
    }

    public boolean isValid() {
        return encryptedKey != null;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getIv() {
        return Base64.getEncoder().encodeToString(iv);
    }

    /** The SHA-256 hash of the data in Base64, as KSeF identifies an invoice file. */
    public String encrypt(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data encrypted with the session key (AES-256-CBC, PKCS#7 padding). */
    public byte[] encryptContent(byte[] data) throws GeneralSecurityException {
        return applySessionKey(Cipher.ENCRYPT_MODE, data);
    }

    /** The data decrypted with the session key, as a package that KSeF encrypted with it. */
    public byte[] decryptContent(byte[] data) throws GeneralSecurityException {
        return applySessionKey(Cipher.DECRYPT_MODE, data);
    }

    private byte[] applySessionKey(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
