/*
 * The KSeF public key certificate that tokens and session keys are encrypted with, read from the
 * file that SERVER_PUBLIC_KEY names (PEM or Base64 DER). The same key serves every usage and
 * both environments.
 */
package pl.com.galnolix.pcksef.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.ksef.model.context.session.EPublicKeyUsage;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;
import unnamed.AppLogger;
import unnamed.CryptoService;

public class TokenRefresher {

    private final AppLogger logger;
    private final CryptoService cryptoService;
    private final String keyPath;

    public TokenRefresher(AppLogger logger, CryptoService cryptoService, String keyPath) {
        this.logger = logger;
        this.cryptoService = cryptoService;
        this.keyPath = keyPath;
    }

    public CryptoService getCryptoService() {
        return cryptoService;
    }

    /** The certificate for the usage; null when the file cannot be read. */
    public PublicKeyCertificate getPublicKeyCertificate(EPublicKeyUsage usage, boolean production) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(keyPath)), StandardCharsets.US_ASCII);
            PublicKeyCertificate certificate = new PublicKeyCertificate();
            certificate.setCertificate(text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
            certificate.setUsage(new ArrayList<>(List.of(usage.getValue())));
            return certificate;
        } catch (Exception e) {
            if (logger != null) {
                logger.log(Level.WARNING, "Blad odczytu klucza publicznego KSeF " + keyPath + ": " + e.getMessage());
            }
            return null;
        }
    }
}
