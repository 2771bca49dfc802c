/*
 * Application logger: a thin wrapper over java.util.logging that the server, handlers and pools
 * share. Entries go to the handlers that AppLogManager attaches; the flush flag pushes them to
 * disk at once.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogger {

    private final Logger logger;

    public AppLogger(Logger logger) {
        this.logger = logger;
    }

    public void log(Level level, String text) {
        logger.log(level, text);
    }

    public void log(Level level, String text, boolean flush) {
        logger.log(level, text);
        if (flush) {
            for (Handler h : logger.getHandlers()) {
                h.flush();
            }
        }
    }

    public void log(Level level, String text, Throwable error) {
        logger.log(level, text, error);
    }

    /** Writes the text followed by the full stack trace of the error as one entry. */
    public void logException(Level level, String text, Throwable error) {
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        log(level, text + " " + sw, true);
    }
}
