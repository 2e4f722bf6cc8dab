package org.ow2.util.maven.osgi.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.plugin.MojoExecutionException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the goals as Maven runs them, on bundles a, b and c.
 *
 */
public class LauncherTest {

    /**
     * Temporary files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The log, with the remote JVM's output.
     */
    private ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Handler writing the log.
     */
    private StreamHandler handler = new StreamHandler(this.log, new SimpleFormatter());

    /**
     * The systemProperties parameter.
     */
    private Properties properties = new Properties();

    /**
     * Captures the log; sets the instructions file and the framework storage.
     * @throws Exception if it fails
     */
    @Before
    public void setUp() throws Exception {
        // A handler on the root logger sees every logger, including ProcessLog, which relogs the
        // remote JVM's output.
        Logger.getLogger("").addHandler(this.handler);
        // Each test gets its own instructions file and framework storage, so runs share no state.
        this.properties.setProperty("bootstrap.monitored.file", this.folder.newFile().getPath());
        this.properties.setProperty("org.osgi.framework.storage", this.folder.newFolder().getPath());
    }

    /**
     * Ends what a test left running.
     */
    @After
    public void tearDown() {
        Logger.getLogger("").removeHandler(this.handler);
        // Kills any remote JVM a test left running, so one failure does not hang the tests that
        // follow.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    /**
     * Bundles start in a separate JVM, startOrderBundles first, then by activation number, for a short user name.
     * @throws Exception if the test fails
     */
    @Test
    public void startStartsBundlesInOrder() throws Exception {
        System.setProperty("user.name", "ab");
        start();
        String log = await("Starting bundle a");
        // c is in startOrderBundles and starts first. b gets 0 and a gets 1, so b precedes a.
        assertTrue(log, log.matches("(?s).*Starting bundle c.*Starting bundle b.*Starting bundle a.*"));
    }

    /**
     * After stop, the remote JVM stops its framework and ends.
     * @throws Exception if the test fails
     */
    @Test
    public void stopEndsTheRemoteJvm() throws Exception {
        start();
        await("Starting bundle a");
        set(set(new StopMojo(), "systemProperties", this.properties), "artifacts", Collections.emptySet()).execute();
        // Gives the remote JVM up to 10 s (100 × 100 ms) to notice STOPPED, which it polls for
        // every 500 ms, and exit.
        for (int i = 0; i < 100 && ProcessHandle.current().descendants().count() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, ProcessHandle.current().descendants().count());
        assertTrue(await("Stopping the framework").contains("Stopping the framework"));
    }

    /**
     * Start fails when the instructions file cannot be written.
     * @throws Exception if the test fails
     */
    @Test
    public void startFailsWhenInstructionsCannotBeWritten() throws Exception {
        // A path under a regular file cannot be created, so writing the instructions fails.
        this.properties.setProperty("bootstrap.monitored.file", new File(this.folder.newFile(), "i").getPath());
        try {
            start();
            fail();
        } catch (MojoExecutionException e) {
            assertEquals("Cannot launch the framework", e.getMessage());
            assertTrue(e.getCause().getMessage().startsWith("Cannot write in file"));
        }
    }

    /**
     * Runs goal start on bundles a, b and c, with c ordered first and a delayed.
     * @throws Exception if it fails
     */
    private void start() throws Exception {
        StartMojo mojo = new StartMojo();
        mojo.setStartOrderBundles(new String[] {"c"});
        // Pattern a matches only bundle a, so a gets 1 and starts after b.
        DelayedBundlePattern delayed = set(set(new DelayedBundlePattern(), "pattern", "a"), "activationNumber", 1);
        mojo.setDelayedBundles(new DelayedBundlePattern[] {delayed});
        set(mojo, "artifacts", new LinkedHashSet<Artifact>(Arrays.asList(bundle("a"), bundle("b"), bundle("c"))));
        set(mojo, "systemProperties", this.properties).execute();
    }

    /**
     * @param name the symbolic name
     * @return a dependency whose file is a bundle with no classes
     * @throws Exception if it cannot be written
     */
    private Artifact bundle(final String name) throws Exception {
        String manifest = "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + name + "\n";
        File file = this.folder.newFile(name + ".jar");
        // Closing at once leaves a jar holding only the manifest.
        new JarOutputStream(new FileOutputStream(file), new Manifest(new ByteArrayInputStream(manifest.getBytes()))).close();
        Artifact artifact = new DefaultArtifact("test", name, "1", "runtime", "jar", "", null);
        artifact.setFile(file);
        return artifact;
    }

    /**
     * @param text the text to wait for, 30 s at most
     * @return the log
     * @throws Exception if interrupted
     */
    private String await(final String text) throws Exception {
        // 300 × 100 ms gives the 30 s limit. The log is returned even on timeout, so callers must
        // assert on its content.
        for (int i = 0; i < 300; i++) {
            // StreamHandler buffers records, so without flush the text may not be in the stream
            // yet.
            this.handler.flush();
            if (this.log.toString().contains(text)) {
                break;
            }
            Thread.sleep(100);
        }
        return this.log.toString();
    }

    /**
     * Sets a field as Maven sets a parameter.
     * @param target the object
     * @param name the field's name
     * @param value the value
     * @param <T> the type of the object
     * @return the object
     * @throws Exception if there is no such field
     */
    private static <T> T set(final T target, final String name, final Object value) throws Exception {
        // The parameters are private fields of AbsMojo, and getDeclaredField does not see
        // inherited fields, so mojos are looked up on AbsMojo.
        Class<?> type = target instanceof AbsMojo ? AbsMojo.class : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
        return target;
    }
}
