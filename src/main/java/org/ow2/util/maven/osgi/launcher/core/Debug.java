package org.ow2.util.maven.osgi.launcher.core;

/**
 * Debug parameters of the remote JVM.
 *
 */
public class Debug {

    /**
     * Whether the remote JVM listens for a debugger.
     */
    private boolean enabled = false;

    /**
     * Whether the remote JVM waits for the debugger.
     */
    private boolean suspend = false;

    /**
     * Port of the debugger.
     */
    private int port;

    /**
     * @return true if debug is enabled
     */
    public boolean isEnabled() {
        // False unless configured, so the remote JVM runs without a debugger by default.
        return this.enabled;
    }

    /**
     * @return true if the remote JVM waits for the debugger
     */
    public boolean isSuspend() {
        return this.suspend;
    }

    /**
     * @return the port
     */
    public int getPort() {
        // Stays 0 unless configured, since int fields default to 0.
        return this.port;
    }
}
