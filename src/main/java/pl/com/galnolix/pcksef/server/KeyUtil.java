/*
 * EC keys and signatures of the offline QR verification links: a private key turned into Bouncy
 * Castle parameters, and the link text signed with ECDSA over SHA-256, given as r||s in Base64URL.
 */
package pl.com.galnolix.pcksef.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.Base64;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.BigIntegers;

public class KeyUtil {

    /**
     * The cast assumes an EC private key, such as the one AuthData.parsePrivateKey returns.
     */
    public static ECPrivateKeyParameters toEcParameters(PrivateKey key) throws InvalidKeyException {
        return (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(key);
    }

    public static String signData(String data, ECPrivateKeyParameters key) {
        // The text is hashed here as UTF-8 bytes because ECDSASigner signs the digest it is given
        // and does no hashing of its own.
        SHA256Digest digest = new SHA256Digest();
        byte[] text = data.getBytes(StandardCharsets.UTF_8);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.update(text, 0, text.length);
        digest.doFinal(hash, 0);
        // HMacDSAKCalculator derives the nonce from the key and the hash, so the same text and key
        // always give the same signature.
        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        signer.init(true, key);
        BigInteger[] rs = signer.generateSignature(hash);
        // Each half is as long as the curve order in bytes. For a 256-bit order, size is (256+7)/8
        // = 32, which gives a 64-byte signature. A shorter r or s is left-padded with zeros.
        int size = (key.getParameters().getN().bitLength() + 7) / 8;
        byte[] signature = new byte[2 * size];
        System.arraycopy(BigIntegers.asUnsignedByteArray(size, rs[0]), 0, signature, 0, size);
        System.arraycopy(BigIntegers.asUnsignedByteArray(size, rs[1]), 0, signature, size, size);
        // The URL-safe alphabet without padding lets the value sit in a link as it is.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
    }
}
