/*
 * The batch thread of the service: on each round it records its time, opens an import order when
 * the import schedule in KSeFKonfig (or a shop's, with per-shop imports) says one is due, and runs the open import orders: KSeF builds a
 * package of the invoices of the period, it is downloaded into SERVER_INVOICE_BATCH_DIR, read with
 * BatchInvoiceParser and each invoice stored as a document. New export orders are sent to KSeF in
 * a batch session and the outcome is stored on each of their documents.
 */
package pl.com.galnolix.pcksef.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pl.com.galnolix.pcksef.shared.client.request.EKsefAuthTokenType;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.EPublicKeyUsage;
import unnamed.ApiEndpoint;
import unnamed.ApiResult;
import unnamed.AppLogger;
import unnamed.BatchInvoiceParser;
import unnamed.ConfigKey;
import unnamed.ConnectionPool;
import unnamed.DateUtil;
import unnamed.DateValue;
import unnamed.DbConnection;
import unnamed.DbWriter;
import unnamed.DocNumberIndex;
import unnamed.EncryptionHelper;
import unnamed.ExportOrder;
import unnamed.ExportResult;
import unnamed.ExportStatus;
import unnamed.ImportKind;
import unnamed.ImportOrder;
import unnamed.ImportSchedule;
import unnamed.InvoiceImportService;
import unnamed.InvoiceRecord;
import unnamed.InvoiceStatus;
import unnamed.JsonProvider;
import unnamed.OrderBase;
import unnamed.PooledConnection;
import unnamed.RequestContext;
import unnamed.ShopOption;
import unnamed.SubjectType;

/**
 * Meant to run on its own thread through run. stop only clears the flag, so the current round
 * finishes first and the wait between rounds ends within about a second.
 */
public class BatchOrderWorker implements Runnable {

    /** Seconds between two rounds of the batch thread. */
    private static final int ROUND_SECONDS = 60;

    private final ConnectionPool pool;
    private final TokenManager tokenManager;
    private final TokenRefresher keyService;
    private final AppLogger logger;
    /**
     * The folder into which downloaded packages are written. It is also passed to
     * loadExistingOrders.
     */
    private final String batchDir;
    /**
     * volatile so that a stop called on another thread is seen by the loop in run and by
     * awaitDone.
     */
    private volatile boolean running = true;

    public BatchOrderWorker(ConnectionPool pool, TokenManager tokenManager, TokenRefresher keyService, AppLogger logger, String batchDir) {
        this.pool = pool;
        this.tokenManager = tokenManager;
        this.keyService = keyService;
        this.logger = logger;
        this.batchDir = batchDir;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            runRound();
            // Sleeps in one-second steps rather than one 60-second sleep, so a stop takes effect
            // within a second.
            for (int i = 0; i < ROUND_SECONDS && running; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without another round, and the interrupt flag
                    // is not set again.
                    return;
                }
            }
        }
    }

    /** One round: the thread time, new import orders where due, then every open import and new export order. */
    public void runRound() {
        try {
            // The thread time is recorded first, so it is updated even when a later step throws.
            InvoiceImportService.updateThreadTime(pool, "");
            // Orders already in the database are loaded before new ones are opened. This lets
            // hasOpenImport see an import left open by an earlier round, so a second one is not
            // made.
            ArrayList<OrderBase> orders = InvoiceImportService.loadExistingOrders(pool, batchDir, "");
            ImportSchedule schedule = InvoiceImportService.loadImportConfig(pool, "");
            // A global import is opened only when a schedule exists, its interval has passed since
            // its start time and no global import is still open.
            if (schedule != null && isDue(schedule) && !hasOpenImport(orders, ImportKind.ktzImpWsadFaktur, null)) {
                orders.add(openImport(ImportKind.ktzImpWsadFaktur, schedule));
            }
            ImportSchedule[] shops = InvoiceImportService.loadImportConfigPerShop(pool, "");
            // A null per-shop array is treated as no shops.
            for (ImportSchedule shop : shops == null ? new ImportSchedule[0] : shops) {
                // Each shop is checked on its own: an open import for another shop does not block
                // this one.
                if (isDue(shop) && !hasOpenImport(orders, ImportKind.ktzImpWsadFakturWgSklepow, shop.shopId())) {
                    orders.add(openImport(ImportKind.ktzImpWsadFakturWgSklepow, shop));
                }
            }
            // Orders opened above run in this same round. An import runs whenever it is not
            // finished, including one left in spzBladPrzetwarzania, so a failed import is tried
            // again every round. An export runs only while it is new.
            for (OrderBase order : orders) {
                if (order instanceof ImportOrder && ((ImportOrder) order).status != InvoiceStatus.spzZakonczone) {
                    runImport((ImportOrder) order);
                } else if (order instanceof ExportOrder && ((ExportOrder) order).status == ExportStatus.szeNowe) {
                    runExport((ExportOrder) order);
                }
            }
        } catch (Exception e) {
            // Any exception ends the rest of this round's orders and is only logged. The next
            // round loads the orders from the database again.
            logger.log(Level.WARNING, "Watek zlecen wsadowych: " + e.getMessage());
        }
    }

    private static boolean isDue(ImportSchedule schedule) {
        // The schedule is due once now is at or after startTime plus intervalSeconds. For example,
        // start time T with 3600 seconds is due from T plus one hour onward.
        return DateUtil.now().compareTo(schedule.startTime().addSeconds((int) schedule.intervalSeconds())) >= 0;
    }

    /** Whether an import of the kind (for the shop, with per-shop imports) is still open. */
    private static boolean hasOpenImport(ArrayList<OrderBase> orders, ImportKind kind, Integer shopId) {
        for (OrderBase order : orders) {
            // With shopId null, any open import of the kind counts, whatever its shop.
            if (order instanceof ImportOrder && order.kind == kind && ((ImportOrder) order).status != InvoiceStatus.spzZakonczone
                    && (shopId == null || shopId.equals(((ImportOrder) order).schedule().shopId()))) {
                return true;
            }
        }
        return false;
    }

    private ImportOrder openImport(ImportKind kind, ImportSchedule schedule) throws Exception {
        ImportOrder order = new ImportOrder();
        order.kind = kind;
        order.counterSource = schedule.counterSource();
        order.startTime = DateUtil.now();
        if (kind == ImportKind.ktzImpWsadFakturWgSklepow) {
            // Only a per-shop import carries the shop's id as its counterparty.
            order.counterpartyId = schedule.shopId();
        }
        order.setSchedule(schedule);
        order.setInvoiceList("");
        // The uuid returned by the save is later used to name the package file in download.
        order.uuid = InvoiceImportService.saveImportOrder(pool, "", order);
        return order;
    }

    private void runImport(ImportOrder order) throws Exception {
        DateValue now = DateUtil.now();
        // An order already in spzPobrane skips the download, so a round that failed while reading
        // the package retries only the reading.
        if (order.status != InvoiceStatus.spzPobrane) {
            String packagePath = download(order, now);
            if (packagePath == null) {
                // The failed order is saved but not finished, so the next round tries the download
                // again.
                order.status = InvoiceStatus.spzBladPrzetwarzania;
                InvoiceImportService.updateImportOrder(pool, "", order);
                return;
            }
            order.invoiceList.add(packagePath);
            // fileCount follows the list: one package is added per successful download.
            order.fileCount = order.invoiceList.size();
            order.status = InvoiceStatus.spzPobrane;
            InvoiceImportService.updateImportOrder(pool, "", order);
        }
        for (String path : order.invoiceList) {
            // The parser gets the order's counter source and the negation of the schedule's
            // branchInvoices flag. The last argument is always 0 here.
            BatchInvoiceParser parser = new BatchInvoiceParser(logger, path, order.counterSource, !order.schedule().branchInvoices(), 0);
            parser.parse();
            // nextInvoice returns null after the last invoice, which ends the loop. Each invoice
            // is stored as a document of this order.
            for (InvoiceRecord invoice = parser.nextInvoice(); invoice != null; invoice = parser.nextInvoice()) {
                InvoiceImportService.saveInvoiceDoc(pool, "", order, invoice);
            }
            parser.close();
        }
        // The finished status and end time are saved before the time of the last import is
        // written. A failure while writing that time leaves the order finished.
        order.status = InvoiceStatus.spzZakonczone;
        order.endTime = DateUtil.now();
        InvoiceImportService.updateImportOrder(pool, "", order);
        // The connection is closed and released in the finally block, whichever branch runs.
        PooledConnection pc = pool.acquire("");
        DbConnection con = pc.connection();
        try {
            // The time stored is the now taken at the start of this method. download used the same
            // value as the end of the package's range.
            if (order.kind == ImportKind.ktzImpWsadFakturWgSklepow) {
                ShopOption last = new ShopOption();
                last.setShopId(order.schedule().shopId());
                last.setOptionKey(ShopOption.Key.znkoDataOstImpFakturZKSeF.code());
                last.setValue(now.format());
                last.save(true, con, false);
            } else {
                // A global import keeps its last time in KSeFKonfig under the
                // DataOstImportuFakturKsef key.
                DbWriter.writeValue(con, now.format(), "KSeFKonfig", ConfigKey.DataOstImportuFakturKsef.code(), 0, false);
            }
        } finally {
            con.close();
            pc.release();
        }
    }

    /** A context signed in to KSeF with the token of the authorization, or null when no access token is had. */
    private RequestContext connect(RequestMessageAuthToken authorization) {
        // A separate database connection serves only the token request. It is closed in the
        // finally block even when requestTokens throws.
        KsefTokenManager tokens = new KsefTokenManager(pool.openConnection(""), logger);
        String apiUrl = ApiEndpoint.HTTP_API_KSeF_Demo.getValue();
        TokenManager.TokenResult token;
        try {
            token = tokenManager.requestTokens(tokens, authorization, keyService, apiUrl, true, false);
        } finally {
            tokens.closeDatabase();
        }
        // A response message on the result means no access token was obtained. Callers treat the
        // null returned here as a failure of the order.
        if (token.getResponseMessage() != null) {
            logger.log(Level.WARNING, "Zlecenie wsadowe: brak tokenu dostepowego KSeF");
            return null;
        }
        // The context carries the logger, the API address and the access token as its session
        // token. Every KSeF call below goes through it.
        RequestContext context = new RequestContext();
        context.setLogger(logger);
        context.setApiUrl(apiUrl);
        context.setSessionToken(token.getAccessToken());
        return context;
    }

    private EncryptionHelper sessionKey() {
        // Each call makes a new helper. download and runExport each keep theirs for the whole
        // exchange, because the same helper has to decrypt or encrypt what it was used with. It is
        // initialised with the certificate that keyService gives for symmetric key encryption.
        EncryptionHelper encryption = EncryptionHelper.create();
        encryption.init(keyService.getPublicKeyCertificate(EPublicKeyUsage.Symmetric_Key_Encryption, false));
        return encryption;
    }

    /** Asks KSeF for the package of the order's period and writes it into the download folder; null on failure. */
    private String download(ImportOrder order, DateValue now) throws Exception {
        // a per-shop import signs in with the shop's token, if it has one (else the global one)
        RequestContext context = connect(order.kind == ImportKind.ktzImpWsadFakturWgSklepow
                ? new RequestMessageAuthToken(EKsefAuthTokenType.kattShop, String.valueOf(order.schedule().shopId()))
                : new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, ""));
        // Returning null makes runImport mark the order spzBladPrzetwarzania.
        if (context == null) {
            return null;
        }
        EncryptionHelper encryption = sessionKey();

        ImportSchedule.Filter filter = order.schedule().filter();
        // The range runs from the filter's dateFrom, or the schedule's start time when that is
        // null, up to now. Both ends are written as offset date-times in the system default zone.
        DateValue from = filter.dateFrom() != null ? filter.dateFrom() : order.schedule().startTime();
        // LinkedHashMap keeps the keys in insertion order in the request JSON.
        Map<String, Object> dateRange = new LinkedHashMap<>();
        dateRange.put("dateType", filter.invoiceType().code());
        dateRange.put("from", from.toLocalDateTime().atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
        dateRange.put("to", now.toLocalDateTime().atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
        Map<String, Object> filters = new LinkedHashMap<>();
        // When the filter names no subject type, kstSubject2 is used.
        filters.put("subjectType", (filter.subjectType() != null ? filter.subjectType() : SubjectType.kstSubject2).code());
        filters.put("dateRange", dateRange);
        // hasAttachment is sent only when the filter sets it; otherwise the key is left out.
        if (filter.attachmentFilter() != null) {
            filters.put("hasAttachment", filter.attachmentFilter());
        }
        ApiResult export = context.exportInvoices(filters, encryption);
        // Any status of 300 or more counts as a failed request.
        if (export.getStatus() >= 300) {
            return null;
        }
        String reference = JsonParser.parseString(export.getBody()).getAsJsonObject().get("referenceNumber").getAsString();
        // The reference is kept on the order, and runImport saves it with its next update, whether
        // the download succeeds or fails.
        order.ksefRef = reference;
        // Waits until KSeF reports the package ready, up to 60 asks two seconds apart.
        JsonObject status = awaitDone(() -> context.exportStatus(reference));
        if (status == null) {
            logger.log(Level.WARNING, "Import faktur: KSeF nie przygotowal paczki " + reference);
            return null;
        }
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The parts are downloaded in the order KSeF lists them and joined into one buffer. That
        // buffer is then decrypted as a single piece.
        JsonArray parts = status.getAsJsonObject("package").getAsJsonArray("parts");
        for (JsonElement part : parts) {
            byte[] data = context.downloadPart(part.getAsJsonObject().get("url").getAsString());
            // A single missing part fails the whole download.
            if (data == null) {
                return null;
            }
            encrypted.write(data);
        }
        return InvoiceImportService.writePackageFile(batchDir, "", order.uuid, 1, 1, encryption.decryptContent(encrypted.toByteArray()));
    }

    /**
     * Sends the invoices of an export order to KSeF in a batch session (a zip of their FA XML,
     * encrypted with the session key) and stores what KSeF answered for each on its document.
     */
    private void runExport(ExportOrder order) throws Exception {
        // The whole zip is built in memory before the sign-in.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        JsonProvider invoices = InvoiceImportService.createInvoiceJsonProvider(pool, "", order.documentIds());
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            int count = 0;
            // Invoices without an xml field are left out. Entries are numbered only for included
            // invoices, so the names run faktura-1.xml, faktura-2.xml and so on without gaps.
            for (String json = invoices.nextJson(); json != null; json = invoices.nextJson()) {
                JsonObject invoice = JsonParser.parseString(json).getAsJsonObject();
                if (invoice.has("xml")) {
                    zip.putNextEntry(new ZipEntry("faktura-" + (++count) + ".xml"));
                    zip.write(invoice.get("xml").getAsString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        } finally {
            // The provider is closed even when zipping throws.
            invoices.close();
        }
        // The failure status is set first, and only saveResults moves it to szeZlecenieZakonczone.
        // So every early exit below saves the order as failed.
        order.status = ExportStatus.szeBladPrzetwarzania;
        RequestContext context = connect(new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, ""));
        if (context != null) {
            EncryptionHelper encryption = sessionKey();
            byte[] zip = zipped.toByteArray();
            byte[] encrypted = encryption.encryptContent(zip);
            // openBatchSession is given both the plain zip and its encrypted form, together with
            // the session key helper.
            ApiResult opened = context.openBatchSession(zip, encrypted, encryption);
            // Only 201 counts as an opened session.
            if (opened.getStatus() == 201) {
                JsonObject session = JsonParser.parseString(opened.getBody()).getAsJsonObject();
                String reference = session.get("referenceNumber").getAsString();
                // Only the first upload request is used, so the whole encrypted zip goes up as one
                // part.
                String url = session.getAsJsonArray("partUploadRequests").get(0).getAsJsonObject().get("url").getAsString();
                // Dividing by 100 accepts any 2xx status. Because of the short-circuit, the
                // session is closed only after the upload succeeded.
                if (context.uploadPart(url, encrypted) / 100 == 2 && context.closeBatchSession(reference).getStatus() / 100 == 2) {
                    saveResults(order, context, reference);
                }
            }
        }
        // The end time and status are saved on every path that does not throw.
        order.endTime = DateUtil.now();
        InvoiceImportService.updateExportOrder(pool, "", order);
    }

    private void saveResults(ExportOrder order, RequestContext context, String reference) throws Exception {
        // If the session does not reach 200 within awaitDone's asks, the method returns. The order
        // then keeps its failure status even though the invoices were uploaded.
        if (awaitDone(() -> context.sessionStatus(reference, "")) == null) {
            return;
        }
        ApiResult answer = context.sessionStatus(reference, "/invoices");
        if (answer.getStatus() != 200) {
            return;
        }
        // The number index is read once and used for every result below.
        DocNumberIndex index = InvoiceImportService.readExportContext(pool, "", order);
        for (JsonElement item : JsonParser.parseString(answer.getBody()).getAsJsonObject().getAsJsonArray("invoices")) {
            JsonObject invoice = item.getAsJsonObject();
            int code = invoice.getAsJsonObject("status").get("code").getAsInt();
            String number = invoice.get("invoiceNumber").getAsString();
            // Only an invoice code of 200 is marked sent, and any other code is marked as an
            // error. The KSeF number and invoicing date are null when the answer lacks them. The
            // invoice number is passed twice.
            InvoiceImportService.saveExportResult(pool, "", index, order, new ExportResult.Entry(number, code,
                    code == 200 ? ExportStatus.szeWyslane : ExportStatus.szeBladPrzetwarzania, text(invoice, "ksefNumber"),
                    text(invoice, "invoicingDate"), reference, number, null));
        }
        // Reached only after the per-invoice list was read and every entry stored.
        order.status = ExportStatus.szeZlecenieZakonczone;
    }

    /**
     * Asks for a KSeF state until it leaves the codes below 200 (still at work): its JSON when it
     * ends with 200, null when it fails or does not end within 60 asks.
     */
    private JsonObject awaitDone(Supplier<ApiResult> state) throws InterruptedException {
        // At most 60 asks, two seconds apart, so about two minutes. A stop ends the wait early
        // with null, the same as a timeout.
        for (int i = 0; i < 60 && running; i++) {
            ApiResult answer = state.get();
            // Any HTTP status other than 200 ends the wait at once.
            if (answer.getStatus() != 200) {
                return null;
            }
            JsonObject body = JsonParser.parseString(answer.getBody()).getAsJsonObject();
            int code = body.getAsJsonObject("status").get("code").getAsInt();
            if (code >= 200) {
                // A code of 200 or more ends the waiting, but only exactly 200 counts as success.
                return code == 200 ? body : null;
            }
            Thread.sleep(2000);
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        // Gives null for a missing field or a JSON null, so optional fields in an answer do not
        // throw.
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }
}
