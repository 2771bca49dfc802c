/*
 * Unit tests of the invoice model and crypto helpers, run without the server: faktura.xml survives
 * a parse and serialize round trip, session init XML names its challenge and context, a schema
 * error is translated to Polish, TokenCipher refuses a wrong key, and EncryptionHelper's session
 * key can be unwrapped with the stub's private key and then decrypts the content.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;

class InvoiceModelTest {

    @Test
    void invoiceIsReadAndWrittenBackEqual() throws Exception {
        // Trimming and dropping the newline after the XML declaration make the text match what
        // serialize writes once it is trimmed.
        String xml = Files.readString(Path.of("src/test/resources/faktura.xml")).trim().replace("?>\n", "?>");
        Faktura faktura = new FakturaParser(null).parse(xml);
        assertEquals("1234567890", faktura.getPodmiot1().getDaneIdentyfikacyjne().getNIP());
        assertEquals(xml, new FakturaParser(faktura).serialize().trim());
        FakturaParser parser = new FakturaParser(null);
        // An empty Faktura is refused: parse returns null and leaves the reason in getLastError.
        assertNull(parser.parse("<Faktura/>"));
        assertTrue(!parser.getLastError().isEmpty());
    }

    @Test
    void sessionInitNamesTheChallengeAndTheContext() {
        String xml = new SessionInitXmlBuilder().buildAuthTokenXml("20261225-CR-0A1B", "Nip", "1234567890");
        assertTrue(xml.contains("<Challenge>20261225-CR-0A1B</Challenge>"), xml);
        assertTrue(xml.contains("<Nip>1234567890</Nip>"), xml);
        // The identifier type is certificateSubject, even though the context is given by NIP.
        assertTrue(xml.contains("<SubjectIdentifierType>certificateSubject</SubjectIdentifierType>"), xml);
    }

    @Test
    void schemaErrorIsTranslated() {
        // The translation keeps the value, the pattern and the type name from the validator's
        // English message.
        assertEquals("Wartość 'ab' nie spełnia warunków schematu '[0-9]+' dla pola typu 'TNrNIP'.",
                ValidationErrorTranslator.translateMessage(
                        "cvc-pattern-valid: Value 'ab' is not facet-valid with respect to pattern '[0-9]+' for type 'TNrNIP'."));
    }

    @Test
    void tokenCipheredAtRestIsReadOnlyWithItsKey() throws Exception {
        TokenCipher cipher = new TokenCipher();
        // The keys "Token" and "Inny" hash to different AES keys, so the GCM tag check fails with
        // a GeneralSecurityException.
        cipher.setKey("Token");
        String stored = cipher.encrypt("TOKEN-STUB-0001");
        assertEquals("TOKEN-STUB-0001", cipher.decrypt(stored));
        TokenCipher other = new TokenCipher();
        other.setKey("Inny");
        assertThrows(GeneralSecurityException.class, () -> other.decrypt(stored));
    }

    @Test
    void sessionKeyIsReadWithTheStandInPrivateKey() throws Exception {
        PublicKeyCertificate certificate = new PublicKeyCertificate();
        // Strips the PEM armor lines and all whitespace, so the certificate holds only the bare
        // Base64 body.
        certificate.setCertificate(Files.readString(Path.of("stubs/ksef-public-key.pem")).replaceAll("-----[A-Z ]+-----|\\s", ""));
        EncryptionHelper helper = EncryptionHelper.create();
        helper.init(certificate);
        assertTrue(helper.isValid());

        // The MIME decoder skips the line breaks left in the PEM body.
        byte[] der = Base64.getMimeDecoder().decode(Files.readString(Path.of("stubs/ksef-private-key.pem")).replaceAll("-----[A-Z ]+-----", ""));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // OAEP uses SHA-256 for both the digest and MGF1, which must match how the helper wraps
        // the key. Any mismatch makes doFinal throw.
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(helper.getEncryptedKey()));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Base64.getDecoder().decode(helper.getIv())));
        // The AES key and IV come back from the helper's Base64 getters. Decrypting with CBC and
        // PKCS5 padding must give the original text.
        assertEquals("<Faktura/>", new String(aes.doFinal(helper.encryptContent("<Faktura/>".getBytes()))));
    }
}
