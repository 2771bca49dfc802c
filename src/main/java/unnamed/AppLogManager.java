/*
 * Creates the shared AppLogger from the log settings of the configuration: a rotating set of
 * files (count and maximum size) in the log directory. When logging is disabled the logger
 * has no file handler and drops everything below SEVERE.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AppLogManager {

    private static AppLogger instance;

    public static synchronized void configure(String logDir, int fileCount, long maxFileSize, Level level, boolean enabled) {
        Logger logger = Logger.getLogger("PcKSeF");
        logger.setUseParentHandlers(false);
        for (java.util.logging.Handler h : logger.getHandlers()) {
            logger.removeHandler(h);
            h.close();
        }
        logger.setLevel(enabled ? level : Level.SEVERE);
        if (enabled && logDir != null) {
            try {
                new File(logDir).mkdirs();
                int limit = (int) Math.min(Integer.MAX_VALUE, Math.max(0, maxFileSize));
                FileHandler fh = new FileHandler(new File(logDir, "pcksef%g.log").getPath(), limit, Math.max(1, fileCount), true);
                fh.setFormatter(new SimpleFormatter());
                fh.setLevel(level);
                logger.addHandler(fh);
            } catch (IOException e) {
                System.out.println("Nie mozna utworzyc pliku logu: " + e.getMessage());
            }
        }
        instance = new AppLogger(logger);
    }

    public static synchronized AppLogger getLogger() {
        if (instance == null) {
            configure(null, 1, 0, Level.INFO, false);
        }
        return instance;
    }
}
