/*
 * STAND-IN for the KSeF API, for local runs and tests only; it is not the real service.
 *
 * It serves over HTTP (JDK HttpServer) the calls that the server makes: the challenge, sign-in
 * with a KSeF token, its status and redemption for an access token, and the online session (open,
 * send an invoice, invoice status, close). Every answer is computed from what it receives: the
 * token is decrypted with the private key of stubs/ksef-private-key.pem (whose certificate,
 * stubs/ksef-public-key.pem, the sample config names as SERVER_PUBLIC_KEY) and checked against
 * stubs/tokens.txt; an invoice is decrypted with the session key, its hashes and sizes checked,
 * and it is given a KSeF number and kept.
 *
 * Start: java stubs/KsefStub.java <port> [stubs dir]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class KsefStub {

    private final PrivateKey privateKey;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> challenges = new ConcurrentHashMap<>();
    private final Map<String, String> authentications = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[][]> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> invoices = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence = 0;

    KsefStub(Path dir) throws Exception {
        String pem = Files.readString(dir.resolve("ksef-private-key.pem"));
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        for (String line : Files.readAllLines(dir.resolve("tokens.txt"))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !line.startsWith("#")) {
                tokens.put(parts[0], parts[1]);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        KsefStub stub = new KsefStub(Path.of(args.length > 1 ? args[1] : "stubs"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("KSeF stand-in listening on " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v2", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        String method = exchange.getRequestMethod();
        String[] answer;
        try {
            if (method.equals("POST") && path.equals("/auth/challenge")) {
                answer = challenge();
            } else if (method.equals("POST") && path.equals("/auth/ksef-token")) {
                answer = signIn(body);
            } else if (method.equals("GET") && path.startsWith("/auth/")) {
                answer = authentications.containsKey(bearer)
                        ? ok(200, "{\"status\":{\"code\":200,\"description\":\"Uwierzytelnianie zakonczone sukcesem\"}}")
                        : error(401, "Nieznany token uwierzytelniajacy");
            } else if (method.equals("POST") && path.equals("/auth/token/redeem")) {
                answer = redeem(bearer);
            } else if (!accessTokens.containsKey(bearer)) {
                answer = error(401, "Brak lub bledny token dostepowy");
            } else if (method.equals("POST") && path.equals("/sessions/online")) {
                answer = openSession(body);
            } else if (method.equals("POST") && path.matches("/sessions/online/[^/]+/invoices")) {
                answer = sendInvoice(path.split("/")[3], body, accessTokens.get(bearer));
            } else if (method.equals("GET") && path.matches("/sessions/[^/]+/invoices/[^/]+")) {
                String reference = path.split("/")[4];
                answer = invoices.containsKey(reference)
                        ? ok(200, "{\"referenceNumber\":\"" + reference + "\",\"ksefNumber\":\"" + invoices.get(reference)
                                + "\",\"status\":{\"code\":200,\"description\":\"Sukces\"}}")
                        : error(404, "Nieznana faktura " + reference);
            } else if (method.equals("POST") && path.matches("/sessions/online/[^/]+/close")) {
                answer = sessions.remove(path.split("/")[3]) != null ? ok(204, "") : error(404, "Nieznana sesja");
            } else {
                answer = error(404, "Nieobslugiwane wywolanie " + method + " " + path);
            }
        } catch (Exception e) {
            answer = error(400, "Bledne zadanie: " + e.getMessage());
        }
        byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private String[] challenge() {
        String challenge = OffsetDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-CR-" + hex(8);
        OffsetDateTime now = OffsetDateTime.now();
        challenges.put(challenge, now.toInstant().toEpochMilli());
        return ok(200, "{\"challenge\":\"" + challenge + "\",\"timestamp\":\"" + now + "\"}");
    }

    private String[] signIn(String body) throws Exception {
        Long timestamp = challenges.remove(field(body, "challenge"));
        if (timestamp == null) {
            return error(400, "Nieznane wyzwanie");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        String[] secret = new String(rsa.doFinal(Base64.getDecoder().decode(field(body, "encryptedToken"))), StandardCharsets.UTF_8).split("\\|");
        String nip = field(body, "value");
        if (secret.length != 2 || !secret[1].equals(String.valueOf(timestamp)) || !nip.equals(tokens.get(secret[0]))) {
            return error(401, "Token KSeF odrzucony");
        }
        String authenticationToken = hex(16);
        authentications.put(authenticationToken, nip);
        return ok(202, "{\"referenceNumber\":\"" + hex(8) + "\",\"authenticationToken\":{\"token\":\"" + authenticationToken
                + "\",\"validUntil\":\"" + OffsetDateTime.now().plusMinutes(15) + "\"}}");
    }

    private String[] redeem(String authenticationToken) {
        String nip = authentications.remove(authenticationToken);
        if (nip == null) {
            return error(401, "Token uwierzytelniajacy nieznany lub juz wykorzystany");
        }
        String accessToken = hex(16);
        accessTokens.put(accessToken, nip);
        String until = String.valueOf(OffsetDateTime.now().plusMinutes(15));
        return ok(200, "{\"accessToken\":{\"token\":\"" + accessToken + "\",\"validUntil\":\"" + until
                + "\"},\"refreshToken\":{\"token\":\"" + hex(16) + "\",\"validUntil\":\"" + until + "\"}}");
    }

    private String[] openSession(String body) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(field(body, "encryptedSymmetricKey")));
        byte[] iv = Base64.getDecoder().decode(field(body, "initializationVector"));
        if (key.length != 32 || iv.length != 16 || !"FA".equals(field(body, "value"))) {
            return error(400, "Bledny klucz sesji lub kod formularza");
        }
        String reference = OffsetDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-SO-" + hex(8);
        sessions.put(reference, new byte[][] {key, iv});
        return ok(201, "{\"referenceNumber\":\"" + reference + "\",\"validUntil\":\"" + OffsetDateTime.now().plusHours(12) + "\"}");
    }

    private String[] sendInvoice(String session, String body, String nip) throws Exception {
        byte[][] key = sessions.get(session);
        if (key == null) {
            return error(404, "Nieznana sesja " + session);
        }
        byte[] encrypted = Base64.getDecoder().decode(field(body, "encryptedInvoiceContent"));
        if (!hash(encrypted).equals(field(body, "encryptedInvoiceHash")) || encrypted.length != number(body, "encryptedInvoiceSize")) {
            return error(400, "Niezgodny skrot lub rozmiar zaszyfrowanej faktury");
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key[0], "AES"), new IvParameterSpec(key[1]));
        byte[] xml = aes.doFinal(encrypted);
        if (!hash(xml).equals(field(body, "invoiceHash")) || xml.length != number(body, "invoiceSize")) {
            return error(400, "Niezgodny skrot lub rozmiar faktury");
        }
        String text = new String(xml, StandardCharsets.UTF_8);
        Matcher seller = Pattern.compile("<(?:\\w+:)?Podmiot1>.*?<(?:\\w+:)?NIP>(\\d+)<", Pattern.DOTALL).matcher(text);
        if (!seller.find() || !seller.group(1).equals(nip)) {
            return error(400, "NIP sprzedawcy faktury nie jest NIP-em kontekstu sesji");
        }
        String reference = session + "-" + (++sequence);
        invoices.put(reference, nip + "-" + OffsetDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + hex(6).toUpperCase() + "-" + hex(1).toUpperCase());
        return ok(202, "{\"referenceNumber\":\"" + reference + "\"}");
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException("brak pola " + name);
        }
        return m.group(1);
    }

    private static long number(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException("brak pola " + name);
        }
        return Long.parseLong(m.group(1));
    }

    private static String hash(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static String[] ok(int status, String json) {
        return new String[] {String.valueOf(status), json};
    }

    private static String[] error(int status, String text) {
        return ok(status, "{\"exception\":{\"referenceNumber\":\"\",\"exceptionDetailList\":[{\"exceptionCode\":" + status
                + ",\"exceptionDescription\":\"" + text.replace("\"", "'") + "\",\"details\":" + List.of().toString() + "}]}}");
    }
}
