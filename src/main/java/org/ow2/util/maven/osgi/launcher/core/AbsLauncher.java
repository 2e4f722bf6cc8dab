package org.ow2.util.maven.osgi.launcher.core;

import org.ow2.util.maven.osgi.launcher.api.ILauncher;

/**
 * Launcher that keeps its configuration.
 *
 */
public abstract class AbsLauncher implements ILauncher {

    /**
     * Configuration.
     */
    private Configuration configuration;

    /**
     * @param configuration the configuration
     */
    public AbsLauncher(final Configuration configuration) {
        // Keeps the given object itself, so changes made to it later are seen by the launcher.
        this.configuration = configuration;
    }

    /**
     * @return the configuration
     */
    protected Configuration getConfiguration() {
        return this.configuration;
    }
}
