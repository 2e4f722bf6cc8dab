package org.ow2.util.maven.osgi.launcher.api;

/**
 * Thrown when the launcher fails.
 *
 */
public class LauncherException extends Exception {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public LauncherException(final String message) {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public LauncherException(final String message, final Throwable cause) {
        // Keeps the cause, so the reason the framework failed reaches the caller along with the
        // message.
        super(message, cause);
    }
}
