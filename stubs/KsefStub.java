/*
 * STAND-IN for the KSeF API, for local runs and tests only; it is not the real service.
 *
 * It serves over HTTP (JDK HttpServer) the calls that the server makes: the challenge, sign-in
 * with a KSeF token, its status and redemption for an access token, and the online session (open,
 * send an invoice, invoice status, close). Every answer is computed from what it receives: the
 * token is decrypted with the private key of stubs/ksef-private-key.pem (whose certificate,
 * stubs/ksef-public-key.pem, the sample config names as SERVER_PUBLIC_KEY) and checked against
 * stubs/tokens.txt; an invoice is decrypted with the session key, its hashes and sizes checked,
 * and it is given a KSeF number and kept. An invoice export (POST /invoices/exports) zips the kept
 * invoices of the context NIP and period with their _metadata.json, encrypts the zip with the sent
 * session key and serves it under /packages/. A batch session (POST /sessions/batch, the part PUT
 * to /uploads/, close) reads the package that it was sent and reports per invoice.
 *
 * Start: java stubs/KsefStub.java <port> [stubs dir]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes each HTTP call in handle by method and path, with any /v2 prefix dropped, and builds
 * every reply as a status and JSON text pair. Sign-in state moves through three maps: signIn
 * consumes a challenge and maps a fresh authentication token to the NIP, then redeem consumes that
 * token for an access token. Every route after the upload route needs a known access token, and
 * its NIP becomes the session context. Online sessions hold an AES key and IV, and keep puts
 * accepted invoices into held, which exports read and zip. Batch sessions fill a five-slot array
 * in order: the open call, the PUT upload, then closeBatch.
 */
public class KsefStub {

    private final PrivateKey privateKey;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> challenges = new ConcurrentHashMap<>();
    private final Map<String, String> authentications = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[][]> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> invoices = new ConcurrentHashMap<>();
    /** Every invoice kept: KSeF number, seller NIP, buyer NIP, time received, XML. */
    private final List<String[]> held = new CopyOnWriteArrayList<>();
    private final Map<String, String> exports = new ConcurrentHashMap<>();
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** Batch sessions: the request that opened them, the context NIP, the session key; then the upload and the results. */
    private final Map<String, Object[]> batches = new ConcurrentHashMap<>();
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
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        String method = exchange.getRequestMethod();
        String[] answer;
        try {
            if (method.equals("POST") && path.equals("/auth/challenge")) {
                answer = challenge();
            } else if (method.equals("POST") && path.equals("/auth/ksef-token")) {
                answer = signIn(body);
            } else if (method.equals("GET") && path.startsWith("/auth/")) {
                // Any GET under /auth/ is answered from the bearer alone, without looking at the
                // reference number in the path, and it reports success at once; the KSeF service
                // processes sign-in asynchronously and can first report status 100.
                answer = authentications.containsKey(bearer)
                        ? ok(200, "{\"status\":{\"code\":200,\"description\":\"Uwierzytelnianie zakonczone sukcesem\"}}")
                        : error(401, "Nieznany token uwierzytelniajacy");
            } else if (method.equals("POST") && path.equals("/auth/token/redeem")) {
                answer = redeem(bearer);
            } else if (method.equals("GET") && path.startsWith("/packages/") && packages.containsKey(path.substring(10))) {
                byte[] data = packages.get(path.substring(10));
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
                exchange.close();
                return;
            } else if (method.equals("PUT") && path.startsWith("/uploads/") && batches.containsKey(path.substring(9))) {
                Object[] batch = batches.get(path.substring(9));
                boolean declared = ((String) batch[0]).contains("\"fileHash\":\"" + hash(raw) + "\"");
                if (declared) {
                    batch[3] = raw;
                }
                answer = declared ? ok(201, "") : error(400, "Skrot czesci paczki niezgodny z deklaracja");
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
            } else if (method.equals("POST") && path.equals("/invoices/exports")) {
                answer = exportInvoices(body, accessTokens.get(bearer), "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } else if (method.equals("GET") && path.startsWith("/invoices/exports/") && exports.containsKey(path.substring(18))) {
                answer = ok(200, exports.get(path.substring(18)));
            } else if (method.equals("POST") && path.equals("/sessions/batch")) {
                String reference = OffsetDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-SB-" + hex(8);
                batches.put(reference, new Object[] {body, accessTokens.get(bearer), sessionKey(body), null, null});
                answer = ok(201, "{\"referenceNumber\":\"" + reference + "\",\"partUploadRequests\":[{\"ordinalNumber\":1,\"method\":\"PUT\",\"url\":\"http://"
                        + exchange.getRequestHeaders().getFirst("Host") + "/uploads/" + reference + "\",\"headers\":{}}]}");
            } else if (method.equals("POST") && path.matches("/sessions/batch/[^/]+/close") && batches.containsKey(path.split("/")[3])) {
                answer = closeBatch(batches.get(path.split("/")[3]));
            } else if (method.equals("GET") && path.matches("/sessions/[^/]+(/invoices)?") && batches.containsKey(path.split("/")[2])) {
                String results = (String) batches.get(path.split("/")[2])[4];
                answer = path.endsWith("/invoices") ? ok(200, "{\"invoices\":[" + (results == null ? "" : results) + "]}")
                        : ok(200, results == null ? "{\"status\":{\"code\":100,\"description\":\"Sesja otwarta\"}}"
                                : "{\"status\":{\"code\":200,\"description\":\"Sesja przetworzona\"}}");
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
        // The access token is 32 random hex characters, whereas the KSeF service issues a JWT.
        String accessToken = hex(16);
        accessTokens.put(accessToken, nip);
        String until = String.valueOf(OffsetDateTime.now().plusMinutes(15));
        return ok(200, "{\"accessToken\":{\"token\":\"" + accessToken + "\",\"validUntil\":\"" + until
                + "\"},\"refreshToken\":{\"token\":\"" + hex(16) + "\",\"validUntil\":\"" + until + "\"}}");
    }

    private String[] openSession(String body) throws Exception {
        byte[][] keyAndIv = sessionKey(body);
        byte[] key = keyAndIv[0];
        byte[] iv = keyAndIv[1];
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
        byte[] xml = aes(Cipher.DECRYPT_MODE, key, encrypted);
        if (!hash(xml).equals(field(body, "invoiceHash")) || xml.length != number(body, "invoiceSize")) {
            return error(400, "Niezgodny skrot lub rozmiar faktury");
        }
        String text = new String(xml, StandardCharsets.UTF_8);
        Matcher seller = Pattern.compile("<(?:\\w+:)?Podmiot1>.*?<(?:\\w+:)?NIP>(\\d+)<", Pattern.DOTALL).matcher(text);
        if (!seller.find() || !seller.group(1).equals(nip)) {
            return error(400, "NIP sprzedawcy faktury nie jest NIP-em kontekstu sesji");
        }
        String reference = session + "-" + (++sequence);
        invoices.put(reference, keep(nip, text, OffsetDateTime.now().toString()));
        return ok(202, "{\"referenceNumber\":\"" + reference + "\"}");
    }

    /**
     * An export: the invoices of the context NIP as seller (Subject1) or buyer (Subject2) received
     * in the date range, zipped with their _metadata.json and encrypted with the sent session key.
     */
    private String[] exportInvoices(String body, String nip, String base) throws Exception {
        byte[][] keyAndIv = sessionKey(body);
        boolean asSeller = field(body, "subjectType").equals("Subject1");
        OffsetDateTime from = OffsetDateTime.parse(field(body, "from"));
        OffsetDateTime to = OffsetDateTime.parse(field(body, "to"));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        StringBuilder metadata = new StringBuilder();
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            for (String[] invoice : held) {
                OffsetDateTime at = OffsetDateTime.parse(invoice[3]);
                if (!(asSeller ? invoice[1] : invoice[2]).equals(nip) || at.isBefore(from) || at.isAfter(to)) {
                    continue;
                }
                String xml = invoice[4];
                zip.putNextEntry(new ZipEntry(invoice[0] + ".xml"));
                zip.write(xml.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                metadata.append(count++ > 0 ? "," : "").append("{\"ksefNumber\":\"").append(invoice[0])
                        .append("\",\"invoiceNumber\":\"").append(tag(xml, "P_2")).append("\",\"issueDate\":\"").append(tag(xml, "P_1"))
                        .append("\",\"invoicingDate\":\"").append(invoice[3]).append("\",\"acquisitionDate\":\"").append(invoice[3])
                        .append("\",\"sellerNip\":\"").append(invoice[1]).append("\",\"netAmount\":").append(sum(xml, "P_13_"))
                        .append(",\"vatAmount\":").append(sum(xml, "P_14_")).append(",\"grossAmount\":").append(tag(xml, "P_15"))
                        .append(",\"currency\":\"").append(tag(xml, "KodWaluty")).append("\",\"invoicingMode\":\"Online\",\"invoiceType\":\"")
                        .append(invoiceType(tag(xml, "RodzajFaktury"))).append("\",\"invoiceHash\":\"").append(hash(xml.getBytes(StandardCharsets.UTF_8)))
                        .append("\"}");
            }
            zip.putNextEntry(new ZipEntry("_metadata.json"));
            zip.write(("{\"invoices\":[" + metadata + "]}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, keyAndIv, zipped.toByteArray());
        String reference = OffsetDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-EX-" + hex(8);
        packages.put(reference, encrypted);
        // The export is complete when it is created: a single part, a status of 200 and
        // isTruncated false. The KSeF service builds an export asynchronously and may split it
        // into several parts or truncate it.
        exports.put(reference, "{\"status\":{\"code\":200,\"description\":\"Eksport zakonczony\"},\"package\":{\"invoiceCount\":" + count
                + ",\"size\":" + zipped.size() + ",\"parts\":[{\"ordinalNumber\":1,\"partName\":\"" + reference + "-1.zip.aes\",\"method\":\"GET\",\"url\":\""
                + base + "/packages/" + reference + "\",\"partSize\":" + zipped.size() + ",\"encryptedPartSize\":" + encrypted.length
                + ",\"encryptedPartHash\":\"" + hash(encrypted) + "\"}],\"isTruncated\":false}}");
        return ok(201, "{\"referenceNumber\":\"" + reference + "\"}");
    }

    /** Gives an accepted invoice its KSeF number and keeps it for queries and exports. */
    private String keep(String seller, String xml, String at) {
        // The last two hex characters are random, whereas in a KSeF number they are a CRC-8
        // checksum of the preceding part, so a client that checks that checksum would reject these
        // numbers.
        String ksefNumber = seller + "-" + OffsetDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + hex(6).toUpperCase() + "-" + hex(1).toUpperCase();
        Matcher buyer = Pattern.compile("<(?:\\w+:)?Podmiot2>.*?<(?:\\w+:)?NIP>(\\d+)<", Pattern.DOTALL).matcher(xml);
        held.add(new String[] {ksefNumber, seller, buyer.find() ? buyer.group(1) : "", at, xml});
        return ksefNumber;
    }

    /** AES-256-CBC with a session's key and IV, as every package and invoice is encrypted. */
    private static byte[] aes(int mode, byte[][] keyAndIv, byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(keyAndIv[0], "AES"), new IvParameterSpec(keyAndIv[1]));
        return aes.doFinal(data);
    }

    /** The AES key and IV that a request sent encrypted with the stand-in's public key. */
    private byte[][] sessionKey(String body) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return new byte[][] {rsa.doFinal(Base64.getDecoder().decode(field(body, "encryptedSymmetricKey"))),
                Base64.getDecoder().decode(field(body, "initializationVector"))};
    }

    /**
     * Closes a batch session: the uploaded part is decrypted, its zip checked against the declared
     * hash, and each FA invoice in it given a KSeF number when its seller is the context NIP.
     */
    private String[] closeBatch(Object[] batch) throws Exception {
        byte[][] key = (byte[][]) batch[2];
        if (batch[3] == null) {
            return error(400, "Nie przeslano paczki");
        }
        byte[] zip = aes(Cipher.DECRYPT_MODE, key, (byte[]) batch[3]);
        if (!((String) batch[0]).contains("\"fileHash\":\"" + hash(zip) + "\"")) {
            return error(400, "Skrot paczki niezgodny z deklaracja");
        }
        StringBuilder results = new StringBuilder();
        int ordinal = 0;
        try (ZipInputStream entries = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                String xml = new String(entries.readAllBytes(), StandardCharsets.UTF_8);
                String seller = tag(xml.replaceFirst("(?s).*?<(\\w+:)?Podmiot1>", ""), "NIP");
                String at = OffsetDateTime.now().toString();
                results.append(ordinal++ > 0 ? "," : "").append("{\"ordinalNumber\":").append(ordinal).append(",\"invoiceNumber\":\"")
                        .append(tag(xml, "P_2")).append("\",\"invoiceFileName\":\"").append(entry.getName()).append("\",\"invoicingDate\":\"").append(at);
                if (seller.equals(batch[1])) {
                    results.append("\",\"ksefNumber\":\"").append(keep(seller, xml, at)).append("\",\"status\":{\"code\":200,\"description\":\"Sukces\"}}");
                } else {
                    results.append("\",\"status\":{\"code\":450,\"description\":\"NIP sprzedawcy nie jest NIP-em kontekstu sesji\"}}");
                }
            }
        }
        batch[4] = results.toString();
        return ok(204, "");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)<").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static java.math.BigDecimal sum(String xml, String prefix) {
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        Matcher m = Pattern.compile("<(?:\\w+:)?" + prefix + "\\w+>([-0-9.]+)<").matcher(xml);
        while (m.find()) {
            total = total.add(new java.math.BigDecimal(m.group(1)));
        }
        return total;
    }

    /** The invoice type of the metadata for the FA RodzajFaktury: VAT gives Vat, KOR_ZAL gives KorZal. */
    private static String invoiceType(String kind) {
        StringBuilder type = new StringBuilder();
        for (String part : kind.split("_")) {
            type.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        return type.toString();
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
