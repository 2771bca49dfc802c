/*
 * Ciphers KSeF tokens kept in the database: AES-GCM with a key derived (SHA-256) from the key
 * text, the random IV put before the ciphertext, all in Base64.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds one AES key, set by setKey; encrypt and decrypt both need it set first. A stored value
 * decrypts only under key text with the same SHA-256 digest.
 */
public class TokenCipher {

    /**
     * Twelve bytes is the GCM nonce size. decrypt reads exactly this many leading bytes back as
     * the IV, so the two methods must agree on it.
     */
    private static final int IV_LENGTH = 12;

    private SecretKeySpec key;

    public void setKey(String keyText) throws GeneralSecurityException {
        // SHA-256 always gives 32 bytes, so key text of any length becomes an AES-256 key, and
        // equal texts give equal keys.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(digest, "AES");
    }

    public String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on each call makes two encryptions of one token differ. Reusing an IV
        // under one GCM key would undo GCM's secrecy.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // With a 128-bit tag, doFinal returns the ciphertext followed by 16 tag bytes.
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf keeps the IV and zero-pads to the full length, which arraycopy then fills. A
        // 15-byte token gives 12 + 15 + 16 = 43 bytes, or 60 Base64 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String cipherText) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
        // doFinal checks the tag and throws AEADBadTagException, a GeneralSecurityException, on a
        // wrong key or altered input.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
