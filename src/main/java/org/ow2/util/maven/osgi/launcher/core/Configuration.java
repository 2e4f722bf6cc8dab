package org.ow2.util.maven.osgi.launcher.core;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * Configuration of the launch, sent to the remote JVM.
 *
 */
public class Configuration implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * System and framework properties.
     */
    private Properties systemProperties = new Properties();

    /**
     * Instructions file.
     */
    private File instructionsFile;

    /**
     * User classpath.
     */
    private String[] userClasspath;

    /**
     * Bundle locations.
     */
    private List<String> bundles;

    /**
     * Wait after start, in seconds.
     */
    private long waitAfterStart;

    /**
     * Wait after stop, in seconds.
     */
    private long waitAfterStop;

    /**
     * Symbolic names started first.
     */
    private String[] startOrderBundles;

    /**
     * Delayed bundles.
     */
    private DelayedBundlePattern[] delayedBundles;

    /**
     * @return the system properties
     */
    public Properties getSystemProperties() {
        return this.systemProperties;
    }

    /**
     * @param systemProperties the system properties
     */
    public void setSystemProperties(final Properties systemProperties) {
        // This object is serialized for the remote JVM, so every field must stay Serializable.
        // Bootstrap sets each entry both as a system property and as a framework property, and
        // throws if this is null.
        this.systemProperties = systemProperties;
    }

    /**
     * @return the instructions file
     */
    public File getInstructionsFile() {
        return this.instructionsFile;
    }

    /**
     * @param instructionsFile the instructions file
     */
    public void setInstructionsFile(final File instructionsFile) {
        // Must be set before sending. Bootstrap polls this file and throws when it is null or does
        // not exist.
        this.instructionsFile = instructionsFile;
    }

    /**
     * @return the user classpath
     */
    public String[] getUserClasspath() {
        return this.userClasspath;
    }

    /**
     * @param userClasspath the user classpath
     */
    public void setUserClasspath(final String[] userClasspath) {
        this.userClasspath = userClasspath;
    }

    /**
     * @return the bundles
     */
    public List<String> getBundles() {
        return this.bundles;
    }

    /**
     * @param bundles the bundles
     */
    public void setBundles(final List<String> bundles) {
        // Bootstrap installs these locations in list order and throws if the list is null.
        this.bundles = bundles;
    }

    /**
     * @return the wait after start
     */
    public long getWaitAfterStart() {
        return this.waitAfterStart;
    }

    /**
     * @param waitAfterStart the wait after start
     */
    public void setWaitAfterStart(final long waitAfterStart) {
        this.waitAfterStart = waitAfterStart;
    }

    /**
     * @return the wait after stop
     */
    public long getWaitAfterStop() {
        return this.waitAfterStop;
    }

    /**
     * @param waitAfterStop the wait after stop
     */
    public void setWaitAfterStop(final long waitAfterStop) {
        this.waitAfterStop = waitAfterStop;
    }

    /**
     * @return the start order bundles
     */
    public String[] getStartOrderBundles() {
        return this.startOrderBundles;
    }

    /**
     * @param startOrderBundles the start order bundles
     */
    public void setStartOrderBundles(final String[] startOrderBundles) {
        // Null means no fixed order. Names that match no bundle are skipped.
        this.startOrderBundles = startOrderBundles;
    }

    /**
     * @return the delayed bundles
     */
    public DelayedBundlePattern[] getDelayedBundles() {
        return this.delayedBundles;
    }

    /**
     * @param delayedBundles the delayed bundles
     */
    public void setDelayedBundles(final DelayedBundlePattern[] delayedBundles) {
        // Null gives every bundle activation number 0. The first matching pattern wins, so array
        // order matters.
        this.delayedBundles = delayedBundles;
    }
}
