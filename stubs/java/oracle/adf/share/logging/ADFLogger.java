// Stand-in for ADF's ADFLogger: the called logging forms over a java.util.logging Logger.
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADFLogger {
    private final Logger logger;

    private ADFLogger(Logger logger) {
        this.logger = logger;
    }

    public static ADFLogger createADFLogger(String name) {
        return new ADFLogger(Logger.getLogger(name));
    }

    public static ADFLogger createADFLogger(Class<?> cls) {
        return createADFLogger(cls.getName());
    }

    public boolean isInfo() { return logger.isLoggable(Level.INFO); }
    public boolean isFine() { return logger.isLoggable(Level.FINE); }
    public boolean isWarning() { return logger.isLoggable(Level.WARNING); }
    public boolean isSevere() { return logger.isLoggable(Level.SEVERE); }

    public void info(String msg) { logger.log(Level.INFO, msg); }
    public void info(String sourceClass, String sourceMethod, String msg) { logger.logp(Level.INFO, sourceClass, sourceMethod, msg); }
    public void fine(String sourceClass, String sourceMethod, String msg) { logger.logp(Level.FINE, sourceClass, sourceMethod, msg); }
    public void finest(String msg) { logger.log(Level.FINEST, msg); }
    public void finest(String sourceClass, String msg) { logger.logp(Level.FINEST, sourceClass, null, msg); }
    public void finest(String sourceClass, String sourceMethod, String msg) { logger.logp(Level.FINEST, sourceClass, sourceMethod, msg); }
    public void warning(String sourceClass, String sourceMethod, String msg) { logger.logp(Level.WARNING, sourceClass, sourceMethod, msg); }
    public void severe(String msg) { logger.log(Level.SEVERE, msg); }
    public void severe(String sourceClass, String msg) { logger.logp(Level.SEVERE, sourceClass, null, msg); }
    public void severe(String msg, Throwable thrown) { logger.log(Level.SEVERE, msg, thrown); }
    public void severe(String sourceClass, String sourceMethod, String msg) { logger.logp(Level.SEVERE, sourceClass, sourceMethod, msg); }

    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
        logger.logp(level, sourceClass, sourceMethod, msg, thrown);
    }

    public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
        logger.throwing(sourceClass, sourceMethod, thrown);
    }
}
