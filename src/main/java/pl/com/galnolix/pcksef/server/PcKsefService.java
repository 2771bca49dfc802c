/*
 * The running service: the local HTTP server that the shop program calls, with the handlers on
 * their paths, and the memory reporter. initialize keeps what the server built, start opens the
 * HTTP server on SERVER_ADDRESS/SERVER_PORT and sets the batch thread going, stop ends both.
 */
package pl.com.galnolix.pcksef.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.Level;

import com.sun.net.httpserver.HttpServer;

import unnamed.AppLogger;
import unnamed.BaseHttpHandler;
import unnamed.ConnectionPool;
import unnamed.InvoiceImportService;
import unnamed.SendInvoiceHandler;
import unnamed.VersionInfo;

/**
 * Only one instance exists per process: initialize replaces it and getInstance hands it out, so
 * handlers and other code reach the shared settings, pool and token parts through it.
 */
public class PcKsefService {

    /** Seconds between two memory reports in the log. */
    private static final int MEMORY_REPORT_SECONDS = 600;

    /**
     * Null until initialize succeeds, so getInstance returns null before that; each successful
     * initialize replaces the previous instance without stopping it.
     */
    private static PcKsefService instance;

    private final KsefSettings config;
    private final ConnectionPool pool;
    private final TokenManager tokenManager;
    private final AppLogger logger;
    private final TokenRefresher keyService;
    private final String baseDir;
    /**
     * These three fields are null before start and after stop; stop checks each one, so calling
     * stop twice, or before start, does nothing.
     */
    private HttpServer httpServer;
    private MemoryReporter memoryReporter;
    private BatchOrderWorker batchWorker;

    private PcKsefService(KsefSettings config, ConnectionPool pool, TokenManager tokenManager, String baseDir,
            AppLogger logger, TokenRefresher keyService) {
        this.config = config;
        this.pool = pool;
        this.tokenManager = tokenManager;
        this.baseDir = baseDir;
        this.logger = logger;
        this.keyService = keyService;
    }

    /** Keeps the service's parts; false when the settings or the database pool are missing. */
    public static synchronized boolean initialize(KsefSettings config, ConnectionPool pool, TokenManager tokenManager,
            String initPath, String baseDir, AppLogger logger, TokenRefresher keyService) {
        // On a null config or pool the previous instance, if any, stays in place; the other
        // arguments are not checked.
        if (config == null || pool == null) {
            return false;
        }
        instance = new PcKsefService(config, pool, tokenManager, baseDir, logger, keyService);
        return true;
    }

    public static synchronized PcKsefService getInstance() {
        return instance;
    }

    public synchronized void start() {
        try {
            // A backlog of 0 leaves the queue length of pending connections to the system default;
            // any IOException from create or start ends start early, so the memory reporter and
            // the batch worker are never created.
            httpServer = HttpServer.create(new InetSocketAddress(config.getServerAddress(), config.getPort()), 0);
            // Each path gets its own handler object, and register gives each one the same shared
            // parts; this must follow create, because register calls createContext on httpServer.
            register(EndpointType.SendInvoice, new SendInvoiceHandler());
            register(EndpointType.Test, new SendInvoiceHandler());
            httpServer.start();
            logger.log(Level.INFO, "Serwer HTTP PcKSeF nasluchuje na " + config.getServerAddress() + ":" + config.getPort());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Blad uruchomienia serwera HTTP PcKSeF: " + e.getMessage(), e);
            return;
        }
        memoryReporter = new MemoryReporter(MEMORY_REPORT_SECONDS, Integer.MAX_VALUE, logger, "", baseDir);
        try {
            // A failure to save the version is only logged as a warning, so the batch worker still
            // starts.
            InvoiceImportService.saveVersionInfo(pool, "", new VersionInfo());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Wersja serwera nie zostala zapisana w bazie: " + e.getMessage());
        }
        batchWorker = new BatchOrderWorker(pool, tokenManager, keyService, logger, config.getInvoiceBatchDir());
        // The Thread object is not kept, so the thread is reached only through batchWorker.stop()
        // in stop.
        new Thread(batchWorker, "ZleceniaWsadowe").start();
    }

    /**
     * Runs before httpServer.start, so every handler holds its config, pool, logger and token
     * parts before its path can receive a request.
     */
    private void register(EndpointType endpoint, BaseHttpHandler handler) {
        handler.setServerConfig(config);
        handler.setConnectionPool(pool);
        handler.setLogger(logger);
        handler.setTokenManager(tokenManager);
        handler.setTokenService(keyService);
        httpServer.createContext(endpoint.getValue(), handler);
    }

    public synchronized void stop() {
        if (httpServer != null) {
            // The argument is in seconds: stop waits at most one second for running exchanges
            // before closing.
            httpServer.stop(1);
            httpServer = null;
        }
        if (memoryReporter != null) {
            memoryReporter.stop();
            memoryReporter = null;
        }
        if (batchWorker != null) {
            batchWorker.stop();
            batchWorker = null;
        }
    }
}
