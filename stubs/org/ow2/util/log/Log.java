// Stand-in for the logging library's Log: hands on to java.util.logging.
package org.ow2.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of a class, handing on to java.util.logging.
 */
public class Log {

    /**
     * The java.util.logging logger.
     */
    private Logger logger;

    /**
     * @param logger the java.util.logging logger
     */
    Log(final Logger logger) {
        this.logger = logger;
    }

    /**
     * @param message the message
     */
    public void debug(final String message) {
        this.logger.fine(message);
    }

    /**
     * @param message the message
     */
    public void info(final String message) {
        this.logger.info(message);
    }

    /**
     * @param message the message, with {0} parameters
     * @param parameters the parameters
     */
    public void info(final String message, final Object... parameters) {
        this.logger.log(Level.INFO, message, parameters);
    }

    /**
     * @param message the message
     */
    public void warn(final String message) {
        this.logger.warning(message);
    }

    /**
     * @param message the message
     */
    public void error(final String message) {
        this.logger.severe(message);
    }

    /**
     * @param message the message
     * @param throwable the cause
     */
    public void error(final String message, final Throwable throwable) {
        this.logger.log(Level.SEVERE, message, throwable);
    }
}
