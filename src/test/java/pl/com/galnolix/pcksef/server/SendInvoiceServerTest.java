/*
 * Runs the server end to end over HTTP. Before all tests it starts the KSeF stub as a separate
 * Java process, points the KSeF URLs at it, writes a copy of the config with free ports and a
 * temporary folder, stores the seller's token in the test database, and starts the server in this
 * JVM. Tests then call the HTTP API, talk to the close port over raw sockets, or drive
 * BatchOrderWorker rounds directly and check database rows. Two tests swap the global token row
 * and restore it in finally blocks, because other tests need the seller's token in place. After
 * all tests, the server is shut down through the same config and the stub is killed.
 */
package pl.com.galnolix.pcksef.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.util.Base64;
import java.util.logging.Logger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcksef.shared.client.request.EKsefAuthTokenType;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import unnamed.TestDb;
import unnamed.AppLogger;
import unnamed.CounterSource;
import unnamed.CryptoService;
import unnamed.DateUtil;
import unnamed.DocType;
import unnamed.ExportOrder;
import unnamed.ExportStatus;
import unnamed.FakturaParser;
import unnamed.ImportKind;
import unnamed.InvoiceImportService;
import unnamed.InvoiceStatus;
import unnamed.JsonUtil;

/** The server started from its config against the KSeF stand-in and the local MariaDB. */
class SendInvoiceServerTest {

    /**
     * The stub's JVM process. Its merged output is read only until it reports it is listening.
     */
    private static Process stub;
    /**
     * The written config path. It is used both to start the server and to request its shutdown.
     */
    private static Path config;
    private static String base;
    /** The folder of the config's paths; its name holds Polish letters. */
    private static Path dir;
    /**
     * The close port chosen for this run. closePortOutlivesADroppedConnection connects to it
     * directly.
     */
    private static int closePort;
    /** The offline certificate of the seller's token row. */
    private static String offline;
    /**
     * One client, shared by every request in the class.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        int stubPort = freePort();
        // Starts stubs/KsefStub.java as a single-file source program with the running JDK's java
        // launcher, passing the port and the stubs folder. Error output is merged so the loop
        // below reads both streams.
        stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/KsefStub.java", String.valueOf(stubPort), "stubs").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
        // This empty loop blocks until a line contains "listening", so the server never starts
        // before the stub accepts connections. If the stub exits first, readLine returns null and
        // the loop ends quietly.
        for (String line = out.readLine(); line != null && !line.contains("listening"); line = out.readLine()) {
        }
        // System properties are visible to the server because start2 runs in this same JVM.
        System.setProperty("pcksef.ksef.url", "http://127.0.0.1:" + stubPort);
        System.setProperty("pcksef.ksef.qr.url", "http://127.0.0.1:" + stubPort + "/qr");
        System.setProperty("user.country", "PL");
        System.setProperty("user.language", "pl");

        // createTempDirectory adds a random suffix, so each run gets its own folder.
        dir = Files.createTempDirectory("pcksef-łódź");
        int port = freePort();
        closePort = freePort();
        base = "http://127.0.0.1:" + port;
        // Each replace works only if the config file holds that exact text. Replacing "run/" with
        // the temporary folder sends run files, including the log folder, under dir.
        String conf = Files.readString(Path.of("config/pcksef.conf"))
                .replace("SERVER_PORT: 8181", "SERVER_PORT: " + port)
                .replace("SERVER_CLOSE_PORT: 6667", "SERVER_CLOSE_PORT: " + closePort)
                .replace("run/", dir.toString() + "/");
        config = dir.resolve("pcksef.conf");
        Files.writeString(config, conf);

        // The fragment starts with a comma because it is appended as extra JSON fields to the
        // token row. pem() supplies each PEM already quoted.
        offline = ",\"Certyfikaty\":{\"Token_Offline\":{\"crt\":{\"str\":" + pem("offline-cert.pem")
                + "},\"key\":{\"str\":" + pem("offline-key.pem") + "},\"pass\":\"haslo\"}}";
        // Stores the global token, the one with type kattNone and an empty id, for NIP 1234567890,
        // the seller NIP in faktura.xml, which the stub echoes back in KSeF numbers.
        TestDb.writeToken(KsefTokenManager.buildTokenKey(new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, "")),
                "TOKEN-STUB-0001", "1234567890", offline);
        // An access token kept from an earlier run belongs to another stand-in.
        TestDb.execute("DELETE FROM Konfig WHERE Sekcja = ?", KsefTokenManager.buildAuthTokenKey(
                new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, "")));
        // start2 returns with the server running, which the tests rely on.
        PcKsefServer.start2(config.toString(), "");
    }

    @AfterAll
    static void stop() {
        PcKsefServer.requestShutdown(config.toString());
        stub.destroy();
    }

    private static String pem(String name) throws Exception {
        // JsonUtil.toJson of a String gives a quoted, escaped JSON string literal, which is why
        // the fragment puts no quotes around it.
        return JsonUtil.toJson(Files.readString(Path.of("src/test/resources", name)));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed on return, so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String invoiceJson() throws Exception {
        // The API takes the invoice as JSON, so faktura.xml is parsed into the Faktura model and
        // serialized with JsonUtil.
        return JsonUtil.toJson(new FakturaParser(null).parse(Files.readString(Path.of("src/test/resources/faktura.xml"))));
    }

    private static HttpResponse<String> post(String path, String body, String apiKey) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
                .header("X-Api-Key", apiKey).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        return response;
    }

    private static String sendBody(String mode) throws Exception {
        // mode is either empty or one complete field with a trailing comma, placed between
        // authToken and Faktura. For example, the offline case gives
        // {"authToken":{...},"transmissionMode":"offline","Faktura":{...}}.
        return "{\"authToken\":{\"type\":\"kattNone\",\"id\":\"\"}," + mode + "\"Faktura\":" + invoiceJson() + "}";
    }

    @Test
    void onlineInvoiceIsAcceptedByKsef() throws Exception {
        HttpResponse<String> response = post("/api/test/sendInvoice", sendBody(""), "YOUR_API_KEY");
        assertEquals(200, response.statusCode());
        // The KSeF number starts with the seller NIP and a dash. The log folder exists under dir
        // only because the config's run paths were redirected.
        assertTrue(response.body().contains("\"ksefNumber\":\"1234567890-"), response.body());
        assertTrue(Files.isDirectory(dir.resolve("log")));
    }

    @Test
    void startWithoutPortStopsAtTheConfig() throws Exception {
        Path other = Files.createTempDirectory("pcksef");
        Path conf = other.resolve("pcksef.conf");
        Files.writeString(conf, Files.readString(Path.of("config/pcksef.conf"))
                .replace("SERVER_PORT: 8181", "").replace("run/", other + "/"));
        PcKsefServer.start2(conf.toString(), "");
        assertFalse(Files.exists(other.resolve("log")));
    }

    @Test
    void closePortOutlivesADroppedConnection() throws Exception {
        try (Socket dropped = new Socket("127.0.0.1", closePort)) {
            // SO_LINGER with a zero timeout makes close send a reset instead of a normal close, so
            // the listener sees an abrupt drop. The second connection then shows the listener
            // still answers.
            dropped.setSoLinger(true, 0);
        }
        try (Socket socket = new Socket("127.0.0.1", closePort)) {
            socket.setSoTimeout(10000);
            // The reply "nie" keeps the server running, and the listener confirms that in one
            // line.
            socket.getOutputStream().write("nie\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("Serwer PcKsef nie zostanie wylaczony.",
                    new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        }
        // A 401 here shows the HTTP side is still serving after the close-port exchange.
        assertEquals(401, post("/api/test/sendInvoice", sendBody(""), "WRONG").statusCode());
    }

    @Test
    void offlineInvoiceGetsQrLinksSignedWithItsCertificate() throws Exception {
        HttpResponse<String> response = post("/api/test/sendInvoice", sendBody("\"transmissionMode\":\"offline\","), "YOUR_API_KEY");
        assertEquals(200, response.statusCode());
        JsonObject content = JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonObject("content");
        // invoiceLink carries the seller NIP followed by the issue date in day-month-year form.
        assertTrue(content.get("invoiceLink").getAsString().contains("/invoice/1234567890/20-12-2026/"));
        String link = content.get("invoiceVendorLink").getAsString();
        int cut = link.lastIndexOf('/');
        // The vendor link's last path segment is a URL-safe Base64 ECDSA signature over everything
        // before the last slash. It is checked here with the offline certificate's public key, in
        // P1363 raw r||s form.
        Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
        verifier.initVerify(AuthData.parseCertificate(Files.readString(Path.of("src/test/resources/offline-cert.pem"))));
        verifier.update(link.substring(0, cut).getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getUrlDecoder().decode(link.substring(cut + 1))));
    }

    @Test
    void emptyInvoiceIsRefused() throws Exception {
        // The request has no Faktura field. Only error code 1002 in the body is checked, not the
        // HTTP status.
        HttpResponse<String> response = post("/api/test/sendInvoice", "{\"authToken\":{\"type\":\"kattNone\",\"id\":\"\"}}", "YOUR_API_KEY");
        assertTrue(response.body().contains("1002"));
    }

    @Test
    void wrongKeyMethodAndPathAreRefused() throws Exception {
        assertEquals(401, post("/api/test/sendInvoice", sendBody(""), "WRONG").statusCode());
        // The lower-case key is refused, so the key comparison is case-sensitive.
        assertEquals(401, post("/api/test/sendInvoice", sendBody(""), "your_api_key").statusCode());
        HttpResponse<String> get = client.send(HttpRequest.newBuilder(URI.create(base + "/api/test/sendInvoice"))
                .header("X-Api-Key", "YOUR_API_KEY").GET().build(), HttpResponse.BodyHandlers.ofString());
        // A GET to this POST route is answered with a Polish "not supported" message, not checked
        // by status. An unknown path gives 404 even without a key.
        assertTrue(get.body().contains("nie jest obsługiwany"), get.body());
        assertEquals(404, client.send(HttpRequest.newBuilder(URI.create(base + "/api/nothing")).GET().build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void productionSendNeedsASubscription() throws Exception {
        // The key accepted on /api/test is refused with 403 on the production path.
        assertEquals(403, post("/api/sendInvoice", sendBody(""), "YOUR_API_KEY").statusCode());
    }

    @Test
    void importOrderStoresTheBuyersInvoicesAndExportOrderSendsThemBack() throws Exception {
        // Sends an invoice first, so the buyer side has something to import, and keeps its KSeF
        // number to find the stored copy.
        String ksefNumber = sendOnline();
        RequestMessageAuthToken global = new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, "");
        BatchOrderWorker worker = worker();
        String orderType = String.valueOf(DocType.tdZlecenieKSeF.code());
        String docId;
        try {
            // the buyer's token, and an import due: last one two hours ago, every hour
            TestDb.writeToken(KsefTokenManager.buildTokenKey(global), "TOKEN-STUB-0002", "9876543210", "");
            TestDb.execute("DELETE FROM Konfig WHERE Sekcja = ?", KsefTokenManager.buildAuthTokenKey(global));
            // Deactivates earlier order documents, so the newest active order found below is the
            // one from this round.
            TestDb.execute("UPDATE Dok SET Aktywny = 0 WHERE TypDok = ?", orderType);
            // Last import was 120 minutes ago and the refresh is hourly, so the import counts as
            // due and runRound carries it out.
            TestDb.execute("REPLACE INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('KSeFKonfig', 'CzyImportFaktur', '1'),"
                    + " ('KSeFKonfig', 'TypPodmiotu', 'Podmiot2Nabywca'), ('KSeFKonfig', 'CzasOdswierzania', 'CO_1_GODZ'),"
                    + " ('KSeFKonfig', 'DataOstImportuFakturKsef', ?)", DateUtil.now().addMinutes(-120).format());
            worker.runRound();

            // The imported invoice is found through its DokTekst row with meaning 311, which holds
            // the KSeF number.
            docId = TestDb.first("SELECT d.DokId FROM Dok d JOIN DokTekst t ON t.DokId = d.DokId WHERE d.TypDok = ? AND t.Znaczenie = 311 AND t.Tekst = ?",
                    String.valueOf(DocType.tdFakturaKSeF.code()), ksefNumber);
            assertEquals("FV/1/12/2026", TestDb.first("SELECT NrDok FROM Dok WHERE DokId = ?", docId));
            assertEquals(String.valueOf(InvoiceStatus.spzZakonczone.code()), TestDb.first(
                    "SELECT Status FROM Dok WHERE TypDok = ? AND Aktywny = 1 ORDER BY DokId DESC", orderType));
        } finally {
            TestDb.execute("DELETE FROM Konfig WHERE Sekcja = 'KSeFKonfig' AND Klucz = 'CzyImportFaktur'");
            // Puts back the seller token with its offline certificate and drops the buyer's access
            // token, since later tests sign in as the seller.
            TestDb.writeToken(KsefTokenManager.buildTokenKey(global), "TOKEN-STUB-0001", "1234567890", offline);
            TestDb.execute("DELETE FROM Konfig WHERE Sekcja = ?", KsefTokenManager.buildAuthTokenKey(global));
        }

        // the seller sends the imported invoice again in a batch
        ExportOrder export = new ExportOrder();
        export.kind = ImportKind.ktzEkspWsadFaktur;
        export.counterSource = CounterSource.fromCode(1);
        export.startTime = DateUtil.now();
        export.setDocumentIds(new Integer[] {Integer.valueOf(docId)});
        InvoiceImportService.saveExportOrder(TestDb.pool(), "", export);
        worker.runRound();

        assertEquals(String.valueOf(ExportStatus.szeZlecenieZakonczone.code()), TestDb.first(
                "SELECT Status FROM Dok WHERE TypDok = ? AND Opcja1 = ? AND Aktywny = 1 ORDER BY DokId DESC",
                orderType, String.valueOf(ImportKind.ktzEkspWsadFaktur.code())));
        // After the batch send, the document's meaning-417 text must contain "-SB-" and its KSeF
        // status must be 200.
        assertTrue(TestDb.first("SELECT Tekst FROM DokTekst WHERE DokId = ? AND Znaczenie = 417", docId).contains("-SB-"));
        assertEquals("200", TestDb.first("SELECT KsefStatus FROM Dok WHERE DokId = ?", docId));
    }

    @Test
    void perShopImportSignsInWithTheShopsTokenAndKeepsItsDate() throws Exception {
        String ksefNumber = sendOnline();
        // Shop 7 gets the buyer's token, so the per-shop import signs in as the buyer. Its kept
        // access token is deleted so the sign-in is fresh.
        String shopToken = KsefTokenManager.buildTokenKey(new RequestMessageAuthToken(EKsefAuthTokenType.kattShop, "7"));
        String shopType = String.valueOf(ImportKind.ktzImpWsadFakturWgSklepow.code());
        String lastImport = DateUtil.now().addMinutes(-120).format();
        TestDb.writeToken(shopToken, "TOKEN-STUB-0002", "9876543210", "");
        TestDb.execute("DELETE FROM Konfig WHERE Sekcja = ?", KsefTokenManager.buildAuthTokenKey(new RequestMessageAuthToken(EKsefAuthTokenType.kattShop, "7")));
        TestDb.execute("UPDATE Dok SET Aktywny = 0 WHERE TypDok = ?", String.valueOf(DocType.tdZlecenieKSeF.code()));
        TestDb.execute("REPLACE INTO Konfig (Sekcja, Klucz, Wartosc, Tekst) VALUES ('KSeFKonfig', 'CzyImportFakturWgSklepow', '1', NULL),"
                + " ('KSeFKonfig', 'ImpFakturSklepy', '', '7')");
        TestDb.execute("DELETE FROM KontrOpis WHERE KontrId = 7");
        // KontrOpis meaning 187 for shop 7 holds that shop's last import time, set here to 120
        // minutes ago.
        TestDb.execute("INSERT INTO KontrOpis (KontrId, Znaczenie, Tekst) VALUES (7, 187, ?)", lastImport);
        try {
            worker().runRound();
        } finally {
            TestDb.execute("DELETE FROM Konfig WHERE Sekcja = 'KSeFKonfig' AND Klucz = 'CzyImportFakturWgSklepow'");
        }
        assertEquals(String.valueOf(InvoiceStatus.spzZakonczone.code()), TestDb.first(
                "SELECT Status FROM Dok WHERE Opcja1 = ? AND Aktywny = 1 ORDER BY DokId DESC", shopType));
        assertEquals(String.valueOf(DocType.tdFakturaKSeF.code()), TestDb.first(
                "SELECT d.TypDok FROM Dok d JOIN DokTekst t ON t.DokId = d.DokId WHERE t.Znaczenie = 311 AND t.Tekst = ?", ksefNumber));
        // The comparison is of strings, so it assumes DateUtil's format sorts in time order. A
        // later stored value means the shop's date was advanced.
        assertTrue(TestDb.first("SELECT Tekst FROM KontrOpis WHERE KontrId = 7 AND Znaczenie = 187").compareTo(lastImport) > 0);
    }

    private static String sendOnline() throws Exception {
        HttpResponse<String> sent = post("/api/test/sendInvoice", sendBody(""), "YOUR_API_KEY");
        // Walks content, then ksefContent, then invoiceAccepted, then ksefNumber. It throws if the
        // send did not succeed.
        return JsonParser.parseString(sent.body()).getAsJsonObject().getAsJsonObject("content")
                .getAsJsonObject("ksefContent").getAsJsonObject("invoiceAccepted").get("ksefNumber").getAsString();
    }

    private static BatchOrderWorker worker() throws Exception {
        AppLogger logger = new AppLogger(Logger.getLogger("test"));
        // Each call builds a new worker with a fresh temporary batch folder, passed with a
        // trailing slash, and the stub's public key file for the token refresher.
        return new BatchOrderWorker(TestDb.pool(), new TokenManager(logger), new TokenRefresher(logger, new CryptoService(),
                "stubs/ksef-public-key.pem"), logger, Files.createTempDirectory("batch").toString() + "/");
    }
}
