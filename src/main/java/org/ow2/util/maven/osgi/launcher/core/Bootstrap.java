package org.ow2.util.maven.osgi.launcher.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Main class of the remote JVM: runs the framework until the instructions file says STOPPED.
 *
 */
public class Bootstrap {

    /**
     * Logger.
     */
    private static Log logger = LogFactory.getLog(Bootstrap.class);

    /**
     * @param name the name of the monitored file, or null
     * @return the name, or else a fixed file in java.io.tmpdir
     */
    public static String getMonitoredFile(final String name) {
        if (name != null) {
            return name;
        }
        return new File(System.getProperty("java.io.tmpdir"), "osgi-launcher.instructions").getPath();
    }

    /**
     * Runs the framework and its bundles.
     * @param args pairs of system property key and value
     * @throws Exception if the framework cannot run
     */
    public static void main(final String[] args) throws Exception {
        // Arguments are key/value pairs, and a trailing odd one is ignored. They are set before
        // reading the configuration, because its path comes from bootstrap.configuration.path.
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty(args[i], args[i + 1]);
        }
        ObjectInputStream input = new ObjectInputStream(new FileInputStream(
                System.getProperty("bootstrap.configuration.path")));
        final Configuration configuration = (Configuration) input.readObject();
        input.close();

        Properties systemProperties = configuration.getSystemProperties();
        Map<String, String> launchProperties = new HashMap<String, String>();
        // Put before the loop, so a systemProperties entry with the same key overrides this
        // storage-clean setting.
        launchProperties.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        for (String key : systemProperties.stringPropertyNames()) {
            System.setProperty(key, systemProperties.getProperty(key));
            launchProperties.put(key, systemProperties.getProperty(key));
        }
        // next() throws NoSuchElementException when no FrameworkFactory is on the classpath. With
        // several, the first one found is used.
        FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class).iterator().next();
        Framework framework = factory.newFramework(launchProperties);
        framework.start();

        BundleContext context = framework.getBundleContext();
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (String location : configuration.getBundles()) {
            // A BundleException here ends main, and no bundle is started.
            bundles.add(context.installBundle(location));
        }

        // startOrderBundles first, in that order, then the others by activation number
        List<Bundle> ordered = new ArrayList<Bundle>();
        // Every bundle with a listed symbolic name is taken, and a name with no bundle is skipped.
        if (configuration.getStartOrderBundles() != null) {
            for (String name : configuration.getStartOrderBundles()) {
                for (Bundle bundle : bundles) {
                    if (name.equals(bundle.getSymbolicName())) {
                        ordered.add(bundle);
                    }
                }
            }
        }
        // Drops the bundles already ordered, so none is started twice.
        bundles.removeAll(ordered);
        // List.sort is stable, so equal numbers keep install order. For example, a at 1 and b and
        // c at 0 gives b, c, a.
        bundles.sort(Comparator.comparingInt(bundle -> getActivationNumber(configuration, bundle)));
        ordered.addAll(bundles);

        for (Bundle bundle : ordered) {
            // Fragments cannot be started, so they are skipped.
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                logger.info("Starting bundle " + bundle.getSymbolicName());
                try {
                    bundle.start();
                } catch (BundleException e) {
                    // Logged, not thrown, so one failing bundle does not keep the others from
                    // starting.
                    logger.error("Cannot start bundle " + bundle.getSymbolicName(), e);
                }
            }
        }

        File instructionsFile = configuration.getInstructionsFile();
        // Polls every 500 ms. The file must exist or readAllBytes throws, and its whole content
        // must be exactly STOPPED, with no trailing newline.
        while (!"STOPPED".equals(new String(Files.readAllBytes(instructionsFile.toPath())))) {
            Thread.sleep(500);
        }
        logger.info("Stopping the framework");
        framework.stop();
        // Waits with no time limit. System.exit then ends the JVM even if other threads are still
        // running.
        framework.waitForStop(0);
        System.exit(0);
    }

    /**
     * @param configuration the configuration
     * @param bundle the bundle
     * @return the activation number of the first delayedBundles pattern matching the bundle, else 0
     */
    private static int getActivationNumber(final Configuration configuration, final Bundle bundle) {
        if (configuration.getDelayedBundles() != null) {
            for (DelayedBundlePattern delayed : configuration.getDelayedBundles()) {
                // String.valueOf turns a null symbolic name into "null". matches needs the whole
                // name to match, so pattern a matches a but not ab.
                if (String.valueOf(bundle.getSymbolicName()).matches(delayed.getPattern())) {
                    return delayed.getActivationNumber();
                }
            }
        }
        return 0;
    }
}
