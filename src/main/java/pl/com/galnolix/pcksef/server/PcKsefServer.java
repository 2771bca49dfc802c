/*
 * Starts a local server process from a configuration file of "NAME: value" lines and offers a way
 * to stop it over a TCP socket. start2 resolves the base directory from the config path and parses
 * the file into a KsefSettings object. If every required entry is present, it sets up logging, the
 * database connection info and pool, a TokenManager and a TokenRefresher, then hands all of them
 * to PcKsefService. Once the service is running, the nested CloseListener runs on its own thread
 * and waits on a close port for an "exit" line. requestShutdown is the client side: it sends that
 * line from the same machine. The static fields carry the running instance, the service and the
 * listening socket between these steps.
 */
package pl.com.galnolix.pcksef.server;

import static java.io.File.separator;
import static java.lang.System.getProperty;
import static java.lang.System.lineSeparator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.appinfo.AppInfo;
import unnamed.AppLogManager;
import unnamed.AppLogger;
import unnamed.CloudConnectionPool;
import unnamed.CloudPoolParams;
import unnamed.ConnectionPool;
import unnamed.CryptoService;
import unnamed.DbConnectionInfo;
import unnamed.DbConnectionInfoFactory;
import unnamed.LocalConnectionPoolFactory;
import unnamed.LocalPoolParams;

/**
 * Each step of start2 reads fields that an earlier step filled, so the call order in start2 is
 * part of the contract.
 */
public class PcKsefServer {

    /**
     * Set by start2; initService and startService read the configuration, pool and logger through
     * it, not through this.
     */
    private static PcKsefServer instance = null;
    /**
     * Stays null unless PcKsefService.initialize succeeds in initService.
     */
    private static PcKsefService service = null;
    /**
     * Assigned only by CloseListener.run, when it binds the close port.
     */
    private static ServerSocket closeSocket = null;

    private String configPath;
    private String initPath;
    private String baseDir;
    private String upgradeDir;

    /**
     * Created and filled by loadConfig; every later init step reads its getters.
     */
    private KsefSettings config;
    /**
     * Null until logStartupInfo runs, so no step before it may log.
     */
    private AppLogger logger;
    private TokenManager tokenManager;
    private TokenRefresher keyService;
    private DbConnectionInfo dbInfo;
    private ConnectionPool dbPool;

    /**
     * Fallbacks that loadConfig applies when SERVER_LOG_FILE_MAX_SIZE or SERVER_LOG_FILE_COUNT is
     * missing or not positive.
     */
    private long maxLogFileSize = 8000000;
    private int maxLogFileCount = 64;

    /**
     * Leaves baseDir and upgradeDir empty until resolveBaseDir derives them from configPath.
     */
    PcKsefServer() {

        this.logger = null;

        baseDir = "";
        upgradeDir = "";

    }

    private void setConfigPath(String config) {

        this.configPath = config;
    }

    private void setInitPath(String init) {

        this.initPath = init;
    }

    /**
     * In test mode, set by TrybNoviCloud=true, it builds a cloud pool straight from four config
     * values; otherwise it builds a local pool from dbInfo. Both pools idle out after 1200 seconds
     * (20*60), are checked every 180 seconds and allow at most 20 connections.
     */
    private void initDbPool() {

        try {

            if (config.isTestMode()) {

                CloudPoolParams poolParam = new CloudPoolParams();

                poolParam.driver = config.getDbDrivers();
                poolParam.userName = config.getDbUserName();
                poolParam.connectString = config.getDbConnectString();
                poolParam.serialNo = config.getDbSerialNo();
                poolParam.logger = logger;
                poolParam.maxIdleSeconds = 20 * 60;
                poolParam.checkIntervalSeconds = 3 * 60;
                // The cloud pool keeps at least 5 connections open, against 3 for the local pool.
                poolParam.minConnections = 5;
                poolParam.maxConnections = 20;

                dbPool = new CloudConnectionPool(poolParam);

            } else {

                LocalPoolParams poolParam = new LocalPoolParams();

                poolParam.logger = logger;
                poolParam.maxIdleSeconds = 20 * 60;
                poolParam.checkIntervalSeconds = 3 * 60;
                poolParam.minConnections = 3;
                poolParam.maxConnections = 20;

                // Needs initDbInfo to have run first, or dbInfo is still null here.
                dbPool = LocalConnectionPoolFactory.create(poolParam, dbInfo);
            }

        } catch (Exception e) {

            // Relies on logger already being set by logStartupInfo; the exception is rethrown so
            // start2 stops before initService.
            logger.log(Level.SEVERE, "[PcKsefAppService.createDbPool] Blad utworzenia puli polaczen bazodanowych: " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Builds connection info from the same four values read under the Drivers, SerialNo, UserName
     * and ConnectString keys.
     */
    private void initDbInfo() {

        dbInfo = DbConnectionInfoFactory.create(config.getDbDrivers(),
                config.getDbSerialNo(),
                config.getDbUserName(),
                config.getDbConnectString());
    }

    private void initTokenManager() {

        tokenManager = new TokenManager(logger);
    }

    /**
     * The KSeF public key path comes from the SERVER_PUBLIC_KEY entry, which loadConfig requires.
     */
    private void initKeyService() {

        keyService = new TokenRefresher(logger, new CryptoService(), config.getPublicKeyPath());
    }

    /**
     * Reads SERVER_CLOSE_PORT directly from the file, without full parsing. It then sends one
     * "exit" line to that port on this host and prints the single reply line. I/O failures, such
     * as nothing listening, are only printed.
     */
    public static void requestShutdown(String configPath) {

        int port;
        int checkPort = KsefSettings.parseIntOrMinusOne(KsefSettings.readPropertyFromFile(configPath, "SERVER_CLOSE_PORT"));

        // A missing or non-numeric value gives a result that is not positive, so the port falls
        // back to 6666. That is the same default CloseListener uses, so both sides agree when the
        // key is absent.
        if (checkPort > 0) {

            port = checkPort;
        } else {

            port = 6666;
        }

        try {
            InetAddress ip = InetAddress.getLocalHost();
            // Connects via the local host name, not 127.0.0.1. CloseListener's address check is
            // written to accept either form.
            Socket socket = new Socket(ip.getHostName(), port);
            BufferedWriter socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            BufferedReader socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            socketWriter.write("exit");
            socketWriter.newLine();
            socketWriter.flush();
            // Blocks until the listener answers or closes the connection.
            String msgResponse = socketReader.readLine();
            System.out.println("Message: " + msgResponse);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * "start <config file> [init dir]" starts the server, "stop <config file>" asks a running one to stop.
     */
    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("start")) {
            start2(args[1], args.length > 2 ? args[2] : "");
        } else if (args.length >= 2 && args[0].equals("stop")) {
            requestShutdown(args[1]);
        } else {
            System.out.println("Uzycie: start <plik konfiguracyjny> [katalog init] | stop <plik konfiguracyjny>");
        }
    }

    /**
     * Entry point. Configuration problems make loadConfig return false, and then nothing else is
     * started. A config path without a directory separator makes resolveBaseDir throw before any
     * file is read.
     */
    public static void start2(String config, String initPath) throws Exception {

        System.out.println("Plik konfiguracyjny: " + config);

        instance = new PcKsefServer();
        instance.setConfigPath(config);
        instance.setInitPath(initPath);
        // Must come before loadConfig, which copies baseDir and upgradeDir into the settings.
        instance.resolveBaseDir();

        if (instance.loadConfig()) {

            // Logging is configured first because every later init step passes the logger on.
            instance.logStartupInfo();
            instance.initDbInfo();
            instance.initTokenManager();
            instance.initKeyService();
            instance.initDbPool();
            instance.initService();
        }
    }

    /**
     * Starts the service and the close listener together; if the listener has no service, the
     * service is stopped instead.
     */
    private void startService() {

        // The listen port comes from SERVER_CLOSE_PORT; CloseListener replaces a value that is not
        // positive with 6666.
        PcKsefServer.CloseListener closeListener = PcKsefServer.CloseListener.create(service, logger, instance.config.getClosePort());

        if (closeListener == null || closeListener.getService() == null) {

            logger.log(Level.INFO, "Zatrzymywanie serwera PcKSeF po nieudanej inicjalizacji serwisu TCP/IP.");
            service.stop();
        } else {

            logger.log(Level.INFO, "Uruchamianie serwera PcKSeF i serwisu TCP/IP.");
            service.start();
            // The listener thread blocks in accept, so it must not run on the caller's thread.
            new Thread(closeListener, "SocketServer").start();
        }
    }

    /**
     * If initialization reports failure, it returns quietly: service stays null and no listener is
     * started.
     */
    private void initService() {

        if (!PcKsefService.initialize(instance.config,
                instance.dbPool,
                instance.tokenManager,
                instance.initPath,
                instance.baseDir,
                instance.logger,
                instance.keyService)) {
            return;
        }

        service = PcKsefService.getInstance();

        startService();
    }

    /**
     * Parses the file byte by byte into config, then checks the required entries and prints a
     * summary. It returns false if any required entry is missing. A file that cannot be read ends
     * the JVM with status 0.
     */
    private boolean loadConfig() {

        StringBuilder line = new StringBuilder();
        this.config = new KsefSettings();
        // -1 marks "not given"; after parsing, the retry count and timeout still at -1 are
        // replaced with defaults.
        config.setPort(-1);
        config.setLogFileCount(-1);
        config.setLogFileMaxSize(-1L);
        config.setEnabled(true);
        // baseDir and upgradeDir are stored here, which is why resolveBaseDir must run first.
        config.setBaseDir(baseDir);
        config.setUpgradeDir(upgradeDir);
        config.setConfigPath(configPath);
        boolean isParamData = false;
        boolean readOk = false;
        boolean isComment = false;
        int endRead = -1;
        int idx = 0;
        String paramName = "", paramValue = "";

        try {

            FileInputStream istream = new FileInputStream(configPath);
            // The whole file is read into memory at once and decoded as UTF-8, so a value may hold
            // Polish letters.
            char[] chars = new String(istream.readAllBytes(), StandardCharsets.UTF_8).toCharArray();

            // each line holds "NAME: value"; a line containing '#' is ignored
            for (char ch : chars) {

                idx++;

                if (ch == '#') {

                    isComment = true;
                } else {

                    // Only the first colon on a line splits name from value. For "SERVER_LOG_DIR:
                    // C:\logs", the name is "SERVER_LOG_DIR" and the value " C:\logs" keeps its
                    // colon.
                    if (ch == ':' && !isParamData) {

                        isParamData = true;
                        paramName = line.toString();
                        line.setLength(0);
                    } else {

                        // A CRLF ending hits this branch twice. The second pass finds an empty
                        // name and an empty value, so readOk stays false and nothing is applied.
                        if (ch == '\r'
                                || ch == '\n'
                                || idx == chars.length) {

                            // The file may not end with a newline. The last character is kept so the
                            // final value is not cut short.
                            if (idx == chars.length) {

                                line.append(ch);
                            }

                            paramValue = line.toString();

                            // A line with no colon leaves paramName empty, so it is not applied.
                            readOk = !paramName.isEmpty()
                                    && !paramValue.isEmpty();

                            line.setLength(0);

                            if (isComment) {

                                //jezeli komentarz to pomin reszte
                                isComment = false;
                                readOk = false;
                                paramName = "";
                                paramValue = "";
                            }

                            isParamData = false;
                        } else {

                            line.append(ch);
                        }
                    }

                }

                // Names and values are trimmed here. For "SERVER_PORT: 8080\n", applyConfigEntry
                // gets "SERVER_PORT" and "8080". The state is then reset for the next line.
                if (readOk) {

                    applyConfigEntry(paramName.trim(), paramValue.trim());
                    readOk = false;
                    isParamData = false;
                    isComment = false;
                    paramName = "";
                    paramValue = "";
                }
            }

            istream.close();

            // Each missing required entry prints its own message and sets endRead, so all problems
            // are reported in one run before returning false.
            if (config.getServerAddress() == null
                    || config.getServerAddress().isEmpty()) {

                System.out.println("W konfiguracji nie zostal podany adres serwera PcKsef, parametr ".concat("SERVER_ADDRESS").concat(". Parametr wymagany."));
                endRead = 1;
            }

            if (config.getPublicKeyPath() == null
                    || config.getPublicKeyPath().isEmpty()) {

                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru ".concat("SERVER_PUBLIC_KEY").concat(". Parametr wymagany."));
                endRead = 1;
            }

            if (config.getPort() <= 0) {

                System.out.println("W konfiguracji nie zostal podany port serwera PcKsef, parametr ".concat("SERVER_PORT").concat(". Parametr wymagany."));
                endRead = 1;
            }

            if (config.getLogDir() == null
                    || config.getLogDir().isEmpty()) {

                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru ".concat("SERVER_LOG_DIR").concat(". Parametr wymagany"));
                endRead = 1;
            }

            if (config.getInitDir() == null
                    || config.getInitDir().isEmpty()) {

                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru ".concat("SERVER_INIT_DIR").concat(". Parametr wymagany."));
                endRead = 1;
            }

            if (config.getInvoiceDir() == null
                    || config.getInvoiceDir().isEmpty()) {

                System.out.println("W konfiguracji nie zostala podana sciezka dla parametru ".concat("SERVER_INVOICE_DIR").concat(". Parametr wymagany."));
                endRead = 1;
            }

            // With no valid SERVER_LOG_FILE_COUNT, the count becomes 64. Likewise a missing
            // SERVER_LOG_FILE_MAX_SIZE becomes 8000000 below.
            if (config.getLogFileCount() <= 0) {

                System.out.println("W konfiguracji nie zostala podana ilosc dla parametru ".concat("SERVER_LOG_FILE_COUNT").concat(". Zostanie ustawiona wartość domyślna."));
                config.setLogFileCount(maxLogFileCount);
            }

            if (config.getLogFileMaxSize() <= 0) {

                System.out.println("W konfiguracji nie zostala podana wartosc dla parametru ".concat("SERVER_LOG_FILE_MAX_SIZE").concat(". Zostanie ustawiona wartość domyślna."));
                config.setLogFileMaxSize(maxLogFileSize);
            }

            // These database values count as missing even when they hold only whitespace; the path
            // entries above only reject empty strings.
            if (config.getDbDrivers() == null
                    || config.getDbDrivers().trim().isEmpty()) {

                System.out.println("W konfiguracji nie zostala podana wartosc dla parametru ".concat("Drivers").concat(". Parametr wymagany."));
                endRead = 1;
            }

            if (config.getDbConnectString() == null
                    || config.getDbConnectString().trim().isEmpty()) {

                System.out.println("W konfiguracji nie zostala podana wartosc dla parametru ".concat("ConnectString").concat(". Parametr wymagany."));
                endRead = 1;
            }

            if (config.getDbUserName() == null
                    || config.getDbUserName().trim().isEmpty()) {

                System.out.println("W konfiguracji nie zostal podany uzytkownik bazy danych PcKsef dla parametru ".concat("UserName").concat(". Parametr wymagany."));
                endRead = 1;
            }

            if (config.getDbSerialNo() == null
                    || config.getDbSerialNo().trim().isEmpty()) {

                System.out.println("W konfiguracji nie zostal podany serial bazy danych PcKsef dla parametru ".concat("SerialNo").concat(". Parametr wymagany."));
                endRead = 1;
            }

            // Returning false makes start2 skip all later setup.
            if (endRead > 0) {

                System.out.println("");
                System.out.println("Serwer PcKsef nie moze zostac uruchomiony. Nie wszystkie wymagane parametry zostaly ustawione.");
                return false;
            }

            line.setLength(0);
            line.append("Adres: ").append(config.getServerAddress()).append(lineSeparator())
                    .append("Port: ").append(String.valueOf(config.getPort())).append(lineSeparator())
                    .append("Port zamkniecia: ").append(String.valueOf(config.getClosePort())).append(lineSeparator())
                    .append("Sciezka log: ").append(config.getLogDir()).append(lineSeparator())
                    .append("Sciezka init: ").append(config.getInitDir()).append(lineSeparator())
                    .append("Sciezka faktury: ").append(config.getInvoiceDir()).append(lineSeparator())
                    .append("Sciezka faktur wsadowych: ").append(config.getInvoiceBatchDir()).append(lineSeparator())
                    .append("Sciezka klucza publicznego KSeF: ").append(config.getPublicKeyPath()).append(lineSeparator())
                    .append("Maksymalny rozmiar pliku logu: ").append(String.valueOf(config.getLogFileMaxSize())).append(lineSeparator())
                    .append("Maksymalna ilosc plikow logu: ").append(String.valueOf(config.getLogFileCount())).append(lineSeparator())
                    .append("Sterownik do bazy: ").append(config.getDbDrivers()).append(lineSeparator())
                    .append("Polaczenie do bazy: ").append(config.getDbConnectString()).append(lineSeparator())
                    .append("Uzytkownik bazy danych: ").append(config.getDbUserName()).append(lineSeparator())
                    .append("Serial bazy danych: ").append(config.getDbSerialNo()).append(lineSeparator());

            System.out.println(line.toString());

            // Creates the log, init and invoice directories if absent; the batch directory is not
            // created here.
            ensureDirectory(config.getLogDir());
            ensureDirectory(config.getInitDir());
            ensureDirectory(config.getInvoiceDir());

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            // Both I/O failures end the process with exit status 0 instead of returning false.
            System.exit(0);

        } catch (IOException e) {

            e.printStackTrace();
            System.exit(0);
        }

        return true;
    }

    /**
     * Maps one trimmed entry onto config. Names match case-insensitively, unknown names are
     * ignored, and a repeated name overwrites the earlier value.
     */
    private void applyConfigEntry(String paramName, String paramValue) {

        if (!paramName.isEmpty()
                && !paramValue.isEmpty()) {

            if (paramName.compareToIgnoreCase("SERVER_ADDRESS") == 0) {

                config.setServerAddress(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_PORT") == 0) {

                // A port that is not positive or not numeric is ignored, which leaves the -1
                // sentinel in place.
                int portTest = KsefSettings.parseIntOrMinusOne(paramValue);

                if (portTest > 0) {

                    config.setPort(portTest);
                }

            } else if (paramName.compareToIgnoreCase("SERVER_LOG_DIR") == 0) {

                config.setLogDir(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_INIT_DIR") == 0) {

                config.setInitDir(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_INVOICE_DIR") == 0) {

                config.setInvoiceDir(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_INVOICE_BATCH_DIR") == 0) {

                config.setInvoiceBatchDir(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_PUBLIC_KEY") == 0) {

                config.setPublicKeyPath(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_API_KEY") == 0) {

                config.setApiKey(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_LOG_FILE_COUNT") == 0) {

                int maxCount = KsefSettings.parseIntOrMinusOne(paramValue);

                if (maxCount > 0) {

                    config.setLogFileCount(maxCount);
                }

            } else if (paramName.compareToIgnoreCase("SERVER_LOG_FILE_MAX_SIZE") == 0) {

                long maxSize = KsefSettings.parseLongOrMinusOne(paramValue);

                if (maxSize > 0) {

                    config.setLogFileMaxSize(maxSize);
                }

            } else if (paramName.compareToIgnoreCase("SERVER_CERT_DIR_FILE") == 0) {

                config.setCertDirFile(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_CERT_KEY_FILE") == 0) {

                config.setCertKeyFile(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_CERT_PASS") == 0) {

                config.setCertPass(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_CERT_TYPE") == 0) {

                config.setCertType(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_ENCRYPT_LOG") == 0) {

                // Logging stays enabled unless the value is exactly "false", ignoring case.
                if (!paramValue.isEmpty()) {

                    if (paramValue.compareToIgnoreCase("false") == 0) {

                        config.setEnabled(false);
                    }
                }

            } else if (paramName.compareToIgnoreCase("Drivers") == 0) {

                config.setDbDrivers(paramValue);

            } else if (paramName.compareToIgnoreCase("ConnectString") == 0) {

                config.setDbConnectString(paramValue);

            } else if (paramName.compareToIgnoreCase("UserName") == 0) {

                config.setDbUserName(paramValue);

            } else if (paramName.compareToIgnoreCase("SerialNo") == 0) {

                config.setDbSerialNo(paramValue);

            } else if (paramName.compareToIgnoreCase("SERVER_CLOSE_PORT") == 0) {

                // Unlike SERVER_PORT, a bad close port is replaced with 6666 rather than ignored.
                int portTest = KsefSettings.parseIntOrMinusOne(paramValue);

                if (portTest <= 0) {

                    portTest = 6666;
                }

                config.setClosePort(portTest);

            } else if (paramName.compareToIgnoreCase("TrybNoviCloud") == 0) {

                // "true", ignoring case, selects the cloud pool in initDbPool; any other non-empty
                // value selects the local pool.
                if (!paramValue.isEmpty()) {

                    if (paramValue.compareToIgnoreCase("true") == 0) {

                        config.setTestMode(true);
                    } else {

                        config.setTestMode(false);
                    }
                }

            } else if (paramName.compareToIgnoreCase("UpgradeTimeLimit") == 0) {

                if (!paramValue.isEmpty()) {

                    config.setTimeWindow(paramValue.trim());
                }
            }
        }
    }

    /**
     * Creates the directory and any missing parents. Null or empty paths are skipped, and any
     * exception ends the process with status 0.
     */
    private void ensureDirectory(String file) {

        if (file == null) {
            return;
        }
        if (file.isEmpty()) {
            return;
        }

        try {
            File dir = new File(file);
            if (!dir.exists()) {

                dir.mkdirs();
            }

        } catch (Exception e) {

            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Sets up the shared logger from the log directory, file count, maximum size and enabled flag
     * at FINEST level. It then logs JVM and OS properties and the loaded configuration.
     */
    private void logStartupInfo() {

        AppLogManager.configure(config.getLogDir(),
                config.getLogFileCount(),
                config.getLogFileMaxSize(),
                Level.FINEST,
                config.isEnabled());

        // From here on, logger is non-null for the methods that follow in start2.
        logger = AppLogManager.getLogger();

        logger.log(Level.INFO, "Rozpoczecie pracy, wersja: ".concat(AppInfo.getVersion()));
        logger.log(Level.INFO, "Wersja JVM: ".concat(getProperty("java.vendor")).concat(" ").concat(getProperty("java.version")));
        logger.log(Level.INFO, "System operacyjny: ".concat(getProperty("os.name")).concat(" ").concat(getProperty("os.arch")));
        logger.log(Level.INFO, "os.arch: ".concat(getProperty("os.arch")));
        logger.log(Level.INFO, "file.encoding: ".concat(getProperty("file.encoding")));
        logger.log(Level.INFO, "sun.jnu.encoding: ".concat(getProperty("sun.jnu.encoding")));
        logger.log(Level.INFO, "sun.io.unicode.encoding: ".concat(getProperty("sun.io.unicode.encoding")));
        logger.log(Level.INFO, "user.country: ".concat(getProperty("user.country")));
        logger.log(Level.INFO, "user.language: ".concat(getProperty("user.language")));
        logger.log(Level.INFO, "sun.management.compiler: ".concat(getProperty("sun.management.compiler")));
        logger.log(Level.INFO, "sun.arch.data.model: ".concat(getProperty("sun.arch.data.model")));

        logger.log(Level.INFO, "---=== Konfiguracja ===---");
        logger.log(Level.INFO, "Adres: ".concat(config.getServerAddress()));
        logger.log(Level.INFO, "Port: ".concat(String.valueOf(config.getPort())));
        logger.log(Level.INFO, "Port zamkniecia: ".concat(String.valueOf(config.getClosePort())));
        logger.log(Level.INFO, "Sciezka log: ".concat(config.getLogDir()));
        logger.log(Level.INFO, "Sciezka init: ".concat(config.getInitDir()));
        logger.log(Level.INFO, "Sciezka faktury: ".concat(config.getInvoiceDir()));
        logger.log(Level.INFO, "Sciezka faktur wsadowych: ".concat(config.getInvoiceBatchDir()));
        logger.log(Level.INFO, "Sciezka klucza publicznego KSeF: ".concat(config.getPublicKeyPath()));
        logger.log(Level.INFO, "Maksymalny rozmiar pliku logu: ".concat(String.valueOf(config.getLogFileMaxSize())));
        logger.log(Level.INFO, "Maksymalna ilosc plikow logu: ".concat(String.valueOf(config.getLogFileCount())));
        logger.log(Level.INFO, "Sterownik do bazy danych: ".concat(config.getDbDrivers()));
        logger.log(Level.INFO, "Polaczenie do bazy danych: ".concat(config.getDbConnectString()));
        logger.log(Level.INFO, "Uzytkownik bazy danych: ".concat(config.getDbUserName()));
        logger.log(Level.INFO, "Serial bazy danych: ".concat(config.getDbSerialNo()));
    }

    /**
     * baseDir keeps its trailing separator. For example, "/opt/app/server.cfg" gives "/opt/app/"
     * and the upgrade directory "/opt/app/upgradesklep/".
     */
    private void resolveBaseDir() throws Exception {

        int cutIdx = configPath.lastIndexOf(separator);

        if (cutIdx > -1) {

            baseDir = configPath.substring(0, cutIdx + 1);
            upgradeDir = baseDir + "upgradesklep" + System.getProperty("file.separator");

            File f = new File(upgradeDir);

            if (!f.exists()) {
                // mkdir creates only the last level, which works because the parent is the config
                // file's own directory.
                f.mkdir();
            }

        } else {

            // A bare file name such as "server.cfg" has no separator, so start2 fails before
            // reading the file.
            throw new Exception("Nie mozna ustalic katalogu bazowego na podstawie: ".concat(configPath));
        }
    }

    /**
     * Runs on its own thread and accepts connections on the close port until a local client sends
     * "exit". In every case it stops the service when it leaves run.
     */
    public static class CloseListener implements Runnable {

        private AppLogger logger;
        private PcKsefService service;
        /**
         * Default close port, used when the caller passes a value that is not positive.
         */
        private int port = 6666;

        public static PcKsefServer.CloseListener create(PcKsefService service, AppLogger logger, int port) {

            return new PcKsefServer.CloseListener(service, logger, port);
        }

        private CloseListener(PcKsefService service, AppLogger logger, int port) {

            this.service = service;
            this.logger = logger;

            if (port > 0) {

                this.port = port;
            }
        }

        public PcKsefService getService() {

            return this.service;
        }

        /**
         * Handles one line per connection. Non-local connections get an error reply and are
         * skipped; a local "exit" gets an acknowledgement and ends the loop. Any other line gets a
         * refusal and the loop goes on.
         */
        @Override
        public void run() {

            if (service == null) {

                logger.log(Level.INFO, "lokalny serwer PcKsef nie została wskazany. Serwis nie może zostać uruchomiony.");
                return;
            }

            BufferedReader socketReader;
            BufferedWriter socketWriter;

            try {

                // Binding fails with an IOException if the port is taken; the finally block then
                // stops the service anyway.
                closeSocket = new ServerSocket(port);

                logger.log(Level.INFO, "Utworzenie lokalnego serwisu dla serwera PcKsef");

                String msgFromClient;
                Socket socket = null;
                boolean close = true;

                while (close) {

                    socket = closeSocket.accept();
                    try {

                        socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                        if (!(socket.getInetAddress().equals(socket.getLocalAddress())
                                || socket.getInetAddress().isLoopbackAddress())) {

                            // nie lokalne wywołanie
                            logger.log(Level.INFO, "Proba zakonczenia serwisu z innego adresu niż lokalny. Adres: ".concat(socket.getRemoteSocketAddress().toString()));
                            logger.log(Level.INFO, "LocalAddress: ".concat(socket.getLocalAddress().toString()));

                            socketWriter.write("Blad polecenia zakonczenia dzialania serwera PcKsef.");
                            socketWriter.newLine();
                            socketWriter.flush();
                            socketWriter.close();
                            socketReader.close();

                            continue;
                        }

                        // lokalne wywołanie
                        msgFromClient = socketReader.readLine();
                        logger.log(Level.INFO, "Wiadomosc przyslana: " + msgFromClient);

                        // The comparison ignores case, so "EXIT" also shuts the server down.
                        if ("exit".equalsIgnoreCase(msgFromClient)) {

                            socketWriter.write("Rozpoczecie wylaczania serwera PcKsef.");
                            socketWriter.newLine();
                            socketWriter.flush();

                            logger.log(Level.INFO, "Rozpoczecie wylaczania serwera PcKsef.");
                            close = false;
                            logger.log(Level.INFO, "Zatrzymanie lokalnego serwisu dla serwera PcKsef.");

                        } else {

                            socketWriter.write("Serwer PcKsef nie zostanie wylaczony.");
                            socketWriter.newLine();
                            socketWriter.flush();
                        }

                        // Each connection is closed after its one reply, so requestShutdown sees the
                        // reply and then end of stream.
                        socketReader.close();
                        socketWriter.close();
                        socket.close();
                    } catch (IOException e) {

                        // A client that drops its connection ends only that connection, not the listener.
                        logger.log(Level.WARNING, "Blad polaczenia z lokalnym serwisem PcKsef", e);
                        socket.close();
                    }
                }

            } catch (IOException e) {

                logger.log(Level.SEVERE, "Blad serwera PcKsef", e);

            } finally {

                // Runs after "exit" and after an I/O error of the listening socket, so the service
                // never outlives the listener thread.
                stopService();
            }
        }

        /**
         * Stops the service and logs before and after; a null service is only logged.
         */
        private void stopService() {

            if (service == null) {

                logger.log(Level.INFO, "Serwer PcKsef nie został utworzony.");
                return;
            }

            logger.log(Level.INFO, "Wywołanie zatrzymania serwer PcKsef.");

            service.stop();

            logger.log(Level.INFO, "Zakończenie zatrzymywania serwera PcKsef.");
        }
    }
}
