package org.ow2.util.maven.osgi.launcher.core;

import java.io.File;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.ow2.util.maven.osgi.launcher.api.ILauncher;

/**
 * Parameters and launcher shared by the goals.
 *
 */
public abstract class AbsMojo extends AbstractMojo {

    /**
     * System properties of the remote JVM, also given to the framework.
     *
     * @parameter
     */
    private Properties systemProperties = new Properties();

    /**
     * Classpath entries put first in the remote JVM.
     *
     * @parameter
     */
    private String[] userClasspath = null;

    /**
     * Wait after stop.
     *
     * @parameter
     */
    private long waitAfterStop = 0;

    /**
     * Debug parameters of the remote JVM.
     *
     * @parameter
     */
    private Debug debug = new Debug();

    /**
     * Resolved dependencies of the project, installed as bundles.
     *
     * @parameter default-value="${project.artifacts}"
     * @readonly
     */
    private Set<Artifact> artifacts;

    /**
     * {@inheritDoc}
     */
    public void execute() throws MojoExecutionException {
        doExecute();
    }

    /**
     * Runs the goal.
     * @throws MojoExecutionException if it fails
     */
    protected abstract void doExecute() throws MojoExecutionException;

    /**
     * @return the configuration
     * @throws MojoExecutionException if the configuration is not valid
     */
    protected Configuration getConfiguration() throws MojoExecutionException {
        Configuration configuration = new Configuration();
        configuration.setSystemProperties(this.systemProperties);
        configuration.setUserClasspath(this.userClasspath);
        configuration.setWaitAfterStop(this.waitAfterStop);
        // Without this property, getMonitoredFile falls back to one fixed file in java.io.tmpdir,
        // which every launch on the machine then shares.
        String monitoredFileName = this.systemProperties.getProperty("bootstrap.monitored.file");
        configuration.setInstructionsFile(new File(Bootstrap.getMonitoredFile(monitoredFileName)));
        List<String> bundles = new ArrayList<String>();
        // Maven fills artifacts, and a null set throws here. Each artifact needs a resolved file,
        // since its file: URI is the location given to installBundle. Set order becomes install
        // order.
        for (Artifact artifact : this.artifacts) {
            bundles.add(artifact.getFile().toURI().toString());
        }
        configuration.setBundles(bundles);
        return configuration;
    }

    /**
     * @return the launcher of a remote JVM on the plugin's classpath
     * @throws MojoExecutionException if the configuration is not valid
     */
    protected ILauncher getLauncher() throws MojoExecutionException {
        // The cast throws ClassCastException when the plugin's class loader is not a
        // URLClassLoader. Its URLs are handed to RemoteLauncher as the classpath of the remote
        // JVM.
        URLClassLoader classLoader = (URLClassLoader) getClass().getClassLoader();
        return new RemoteLauncher(classLoader.getURLs(), getConfiguration(), this.debug);
    }
}
