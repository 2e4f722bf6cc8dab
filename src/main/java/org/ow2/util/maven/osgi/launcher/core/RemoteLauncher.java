package org.ow2.util.maven.osgi.launcher.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import org.codehaus.plexus.util.cli.CommandLineException;
import org.codehaus.plexus.util.cli.Commandline;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.ow2.util.maven.osgi.launcher.api.LauncherException;

/**
 * Contains the launch code for a remote JVM.
 *
 */
public class RemoteLauncher extends AbsLauncher {

    /**
     * Logger.
     */
    private Log logger = LogFactory.getLog(RemoteLauncher.class);

    /**
     * Contains all the urls of the classpath.
     */
    private URL[] classpathURLs = null;

    /**
     * Launched process.
     */
    private Process process = null;

    /**
     * Debug parameters.
     */
    private Debug debug;

    /**
     * Constructor.
     * @param classpath the list of the URLs
     * @param configuration the configuration
     * @param debug debug parameters
     */
    public RemoteLauncher(final URL[] classpath, final Configuration configuration, final Debug debug) {
        super(configuration);
        this.debug = debug;
        if (classpath != null) {
            // The array is cloned so later changes to the caller's array do not alter the
            // classpath used at launch.
            this.classpathURLs = classpath.clone();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() throws LauncherException {

        // Build the command object
        Commandline commandline = new Commandline();

        // Compose the path to the java executable
        String javacommand = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

        // Try .exe
        if (!new File(javacommand).isFile()) {
            javacommand = javacommand + ".exe";
        }

        // Check the existence
        if (!new File(javacommand).isFile()) {
            throw new LauncherException("Cannot find the Java executable: " + javacommand);
        }

        if (javacommand.contains(" ")) {

            if (javacommand.contains("Program Files")) {
                // This removes the space only when it comes from that folder name. Any other space
                // is left in place and only produces the warning below.
                javacommand = javacommand.replace("Program Files", "PROGRA~1");
            }

            if (javacommand.contains(" ")) {
                logger.warn("Command \"" + javacommand + "\" contains spaces. Launch will probably fail.");
            }

        }

        commandline.setExecutable(javacommand);

        // Setting the started instruction in the monitored file
        String monitoredFileName = getConfiguration().getSystemProperties().getProperty("bootstrap.monitored.file");
        // The instructions file must be set on the configuration before writeInstruction, which
        // reads it from there. It must also be set before the configuration is serialized, so the
        // remote JVM monitors the same file.
        String monitoredFile = Bootstrap.getMonitoredFile(monitoredFileName);
        File instructionFile = new File(monitoredFile);
        getConfiguration().setInstructionsFile(instructionFile);
        // STARTED is written before the process exists, so the file already holds it when the
        // remote bootstrap first reads it.
        writeInstruction("STARTED");

        // Setting the classpath
        StringBuilder classpathStringBuilder = new StringBuilder();

        // Add user classpath
        String[] userClasspath = getConfiguration().getUserClasspath();
        if (userClasspath != null) {
            for (String path : userClasspath) {
                if (classpathStringBuilder.length() > 0) {
                    classpathStringBuilder.append(File.pathSeparatorChar);
                }
                classpathStringBuilder.append(path);
            }
        }

        // Add URL classpath
        for (URL path : this.classpathURLs) {
            if (classpathStringBuilder.length() > 0) {
                classpathStringBuilder.append(File.pathSeparatorChar);
            }
            classpathStringBuilder.append(path.getPath());
        }

        // Caching the time we need to wait after the start
        long waitAfterStart = getConfiguration().getWaitAfterStart();

        // Putting waitAfterStart value to 0 to avoid to redo waiting when launched in the remote JVM
        if (waitAfterStart > 0) {
            // The wait is zeroed before the configuration is serialized below, so only this JVM
            // waits. The local copy keeps the original value, and the shared configuration stays
            // at 0 afterwards.
            getConfiguration().setWaitAfterStart(0);
        }

        // Save configuration for bootstrap into temp file
        File configFile = null;
        try {
            // The user name is only a file-name prefix, lengthened to the three characters that
            // File.createTempFile needs.
            configFile = File.createTempFile(System.getProperty("user.name") + "-osgi", ".configuration");
        } catch (IOException e) {
            throw new LauncherException("Cannot create temp file", e);
        }

        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(configFile);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(getConfiguration());
        } catch (FileNotFoundException e) {
            throw new LauncherException("Cannot write the configuration object in the file '" + configFile + "'.", e);
        } catch (IOException e) {
            throw new LauncherException("Cannot write the configuration object in the file '" + configFile + "'.", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    logger.error("Cannot close the stream", e);
                }
            }
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    logger.error("Cannot close the stream", e);
                }
            }
        }

        // Add the debug parameters if debug is enabled
        if (this.debug.isEnabled()) {
            commandline.createArgument().setValue("-Xdebug");
            commandline.createArgument().setValue("-Xnoagent");
            commandline.createArgument().setValue("-Djava.compiler=NONE");
            // With suspend=y the remote JVM waits for a debugger to attach on the port before
            // running Bootstrap.
            char suspendChar = 'y';
            if (!this.debug.isSuspend()) {
                suspendChar = 'n';
            }
            commandline.createArgument().setValue(
                    "-Xrunjdwp:transport=dt_socket,server=y,suspend=" + suspendChar + ",address="
                            + this.debug.getPort());
        }

        // Set the classpath and mainclass in the commandline
        commandline.createArgument().setValue("-classpath");
        commandline.createArgument().setValue(classpathStringBuilder.toString());
        commandline.createArgument().setValue(Bootstrap.class.getName());
        // Bootstrap receives the property key followed by the absolute path of the serialized
        // configuration.
        commandline.createArgument().setValue("bootstrap.configuration.path");
        commandline.createArgument().setValue(configFile.getAbsolutePath());

        // Dump the command line to use
        logger.debug("Command line is: " + commandline.toString());

        // Run
        logger.info("Launching the Remote JVM...");
        try {
            this.process = commandline.execute();
        } catch (CommandLineException e) {
            throw new LauncherException("Cannot execute the command line " + commandline.toString(), e);
        }

        logger.info("Remote JVM started");

        // Both pipes are drained on their own threads so the child does not block once an output
        // buffer fills up.
        InputStream err = this.process.getErrorStream();
        InputStream out = this.process.getInputStream();

        // start the two threads that will monitor the pipes

        Thread errThread = new Thread(new ProcessLog(err, true));
        Thread outThread = new Thread(new ProcessLog(out, false));

        outThread.start();
        errThread.start();

        // Wait a while for the framework starts and finishes to deploy all the bundles
        logger.info("Waiting for " + waitAfterStart + " seconds");
        try {
            // The wait is given in seconds, so 5 becomes 5000 ms. A value of 0 returns at once.
            Thread.sleep(waitAfterStart * 1000);
        } catch (InterruptedException e) {
            throw new LauncherException("Cannot wait", e);
        }
        logger.info("Wait finished");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() throws LauncherException {

        // Write the instruction
        writeInstruction("STOPPED");

        logger.info("Waiting for shutdown");

        // Stopping only writes STOPPED for the remote bootstrap to pick up, then sleeps a fixed
        // time. Whether the process has actually exited is not checked.
        long stopDelay = getConfiguration().getWaitAfterStop();

        // Wait a while for the framework stops
        try {
            Thread.sleep(stopDelay * 1000);
        } catch (InterruptedException e) {
            throw new LauncherException("Cannot wait", e);
        }

    }

    /**
     * Write the given instruction.
     * @param instruction the instruction
     * @throws LauncherException if we cannot write the instruction
     */
    protected void writeInstruction(final String instruction) throws LauncherException {

        FileWriter fileWriter = null;

        File file = getConfiguration().getInstructionsFile();
        try {
            // Missing parent directories are created first, because FileWriter cannot open a file
            // in a directory that does not exist.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            logger.info("Writing {0} in {1}", instruction, file);
            // FileWriter truncates the file, so it only ever holds the latest instruction.
            fileWriter = new FileWriter(file);
            fileWriter.write(instruction);
        } catch (IOException e) {
            throw new LauncherException("Cannot write in file '" + file + "'", e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    logger.error("Cannot close file writer", e);
                }
            }
        }
    }

}
