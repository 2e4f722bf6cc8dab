package org.ow2.util.maven.osgi.launcher.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Logs each line of a pipe of the remote JVM until the pipe closes.
 *
 */
public class ProcessLog implements Runnable {

    /**
     * Logger.
     */
    private Log logger = LogFactory.getLog(ProcessLog.class);

    /**
     * The pipe.
     */
    private InputStream stream;

    /**
     * True for the error pipe.
     */
    private boolean error;

    /**
     * @param stream the pipe
     * @param error true for the error pipe, logged at error level
     */
    public ProcessLog(final InputStream stream, final boolean error) {
        this.stream = stream;
        this.error = error;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream));
        try {
            // Reads until the pipe closes. The pipe must be drained, or the remote JVM can block
            // once the OS buffer fills.
            String line = reader.readLine();
            while (line != null) {
                if (this.error) {
                    logger.error(line);
                } else {
                    logger.info(line);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // Logged, not thrown, since run cannot throw checked exceptions. Lines after the
            // failure are lost.
            logger.error("Cannot read the process output", e);
        }
    }
}
