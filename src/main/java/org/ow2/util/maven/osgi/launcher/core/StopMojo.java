/*
 * Maven goal that takes the launcher from the base mojo and asks it to stop the framework, turning
 * any launcher failure into a Maven execution error.
 */
package org.ow2.util.maven.osgi.launcher.core;

import org.apache.maven.plugin.MojoExecutionException;
import org.ow2.util.maven.osgi.launcher.api.ILauncher;
import org.ow2.util.maven.osgi.launcher.api.LauncherException;

/**
 * Stops the framework.
 *
 * @goal stop
 */
public class StopMojo extends AbsMojo {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doExecute() throws MojoExecutionException {
        ILauncher launcher = getLauncher();

        try {
            // With a remote launcher, this writes the STOPPED instruction and sleeps for the
            // configured stop delay.
            launcher.stop();
        } catch (LauncherException e) {
            throw new MojoExecutionException("Cannot launch the framework");
        }

    }

}
