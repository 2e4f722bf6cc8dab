package org.ow2.util.maven.osgi.launcher.core;

import org.apache.maven.plugin.MojoExecutionException;
import org.ow2.util.maven.osgi.launcher.api.ILauncher;
import org.ow2.util.maven.osgi.launcher.api.LauncherException;

/**
 * Starts the framework.
 *
 * @goal start
 * @requiresDependencyResolution runtime
 */
public class StartMojo extends AbsMojo {

    /**
     * Wait after start.
     *
     * @parameter
     */
    private long waitAfterStart = 0;

    /**
     * Used to specify the start order of some bundles.
     *
     * @parameter
     */
    private String[] startOrderBundles = null;

    /**
     * Used to specify the activation number (ie start order) of some bundles.
     *
     * @parameter
     */
    private DelayedBundlePattern[] delayedBundles = null;

    /**
     * @param startOrder the startOrderBundles to set
     */
    public void setStartOrderBundles(final String[] startOrder) {
        if (startOrder != null) {
            // A null argument is ignored, so the previous value stays in place. Non-null arrays
            // are cloned so later edits by the caller have no effect.
            this.startOrderBundles = startOrder.clone();
        }
    }

    /**
     * @param delayedBundles list of all the options to delay the activation of some bundles.
     */
    public void setDelayedBundles(final DelayedBundlePattern[] delayedBundles) {
        if (delayedBundles != null) {
            // A null argument is ignored, so the previous value stays in place.
            this.delayedBundles = delayedBundles.clone();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doExecute() throws MojoExecutionException {
        ILauncher launcher = getLauncher();

        try {
            // With the remote launcher, this call returns only after the configured waitAfterStart
            // seconds have passed.
            launcher.start();
        } catch (LauncherException e) {
            throw new MojoExecutionException("Cannot launch the framework", e);
        }
    }

    /**
     * @return the configuration
     * @throws MojoExecutionException if the configuration is not valid
     */
    @Override
    protected Configuration getConfiguration() throws MojoExecutionException {
        // The start parameters overwrite the base configuration on every call. The default
        // waitAfterStart of 0 means no pause after launch.
        Configuration configuration = super.getConfiguration();

        // Set the start parameters in the global configuration
        configuration.setWaitAfterStart(this.waitAfterStart);
        configuration.setStartOrderBundles(this.startOrderBundles);
        configuration.setDelayedBundles(this.delayedBundles);

        return configuration;
    }

}
