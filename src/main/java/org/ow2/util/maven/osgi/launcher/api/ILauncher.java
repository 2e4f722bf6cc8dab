package org.ow2.util.maven.osgi.launcher.api;

/**
 * Starts and stops a framework.
 *
 */
public interface ILauncher {

    /**
     * Starts the framework.
     * @throws LauncherException if it cannot start
     */
    void start() throws LauncherException;

    /**
     * Stops the framework.
     * @throws LauncherException if it cannot stop
     */
    void stop() throws LauncherException;
}
