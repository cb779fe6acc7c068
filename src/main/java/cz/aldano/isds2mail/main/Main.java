/*
 * Command-line entry point that picks an ISDS2Mail edition, reads options and a config file, sets
 * up logging and then runs one action: notify or download. The steps run in a fixed order. The
 * edition is created first so its license text is ready for help and version output. Options are
 * parsed next, and -h and -v return before any config is needed. Config.load then fills the static
 * Config fields. setupLogging reads those fields. The download action also stores its working
 * directory in Config.tmpdir before doWork runs.
 */
package cz.aldano.isds2mail.main;

import cz.aldano.commons.crypto.bundledcerts.PostSignum;
import cz.aldano.commons.crypto.ssl.SSLHelper;
import cz.aldano.isds2mail.free.Config;
import cz.aldano.isds2mail.free.ISDS2Mail_base;

import java.io.File;
import java.io.IOException;
import java.security.Security;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.XMLLayout;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Main {

    /**
     * Built in main and read by printHelp, so printHelp can only run after main has filled it.
     */
    private static Options options;
    /**
     * License text from the chosen edition, shown by -v, at the end of help output, and logged
     * once logging is set up.
     */
    static String msg;

    public static void main(String args[]) throws ClassNotFoundException,
            InstantiationException,
            IllegalAccessException {
        // Console logging from the start means errors while loading the config are reported before
        // setupLogging adds the file appender.
        BasicConfigurator.configure();
        Security.addProvider(new BouncyCastleProvider());

        // Reflection failures here are not caught, so they end main with the declared exceptions
        // before any option is parsed.
        ISDS2Mail_base im = getISDS2MailInstance();
        msg = im.getLicenseMessage();

        options = new Options();
        options.addOption("c", true, "Path to config file [default ./isds2mail.cfg]");
        options.addOption("v", false, "Show version and copyright");
        options.addOption("h", false, "Show this help");

        // A parse failure exits with status 2; config, usage and runtime failures below exit with
        // status 1.
        CommandLineParser parser = new PosixParser();
        CommandLine cmd = null;
        try {
            cmd = parser.parse(options, args);
        } catch (ParseException ex) {
            Main.printHelp();
            System.exit(2);
        }

        // -h is checked before -v, and both return before the config is read, so they work even
        // when no config file exists.
        if (cmd.hasOption("h")) {
            Main.printHelp();
            return;
        }
        if (cmd.hasOption("v")) {
            System.out.println(msg);
            return;
        }

        try {
            if (cmd.hasOption("c")) {
                Config.load(new File(cmd.getOptionValue("c")));
            } else {
                // A relative path, so it is resolved against the working directory.
                Config.load(new File("isds2mail.cfg"));
            }
        } catch (Exception ex) {
            Logger.getLogger(Main.class).error("Error occured while loading config file", ex);
            System.exit(1);
        }

        // Exactly one positional argument must remain after the options, for example "-c my.cfg
        // download" leaves ["download"]. This is checked after the config loads, so a bad config
        // file is reported first.
        if (cmd.getArgs().length != 1) {
            Main.printHelp();
            System.exit(1);
        }

        try {
            setupLogging();
            Logger.getLogger(Main.class).info(msg);
            String action = cmd.getArgs()[0];
            Logger.getLogger(Main.class).info("foo");
            // Registers the bundled certificate store before either action opens a connection.
            SSLHelper.registerSslKeystore(new PostSignum());

            if (action.equals("notify")) {
                im.notifyUnreadMessages();
            } else if (action.equals("download")) {
                // temp file is replaced by a directory of the same name
                Config.tmpdir = File.createTempFile("isds2mail", "tmp");
                // createTempFile reserves a unique name; deleting the file and creating a
                // directory under that name gives doWork a fresh directory.
                Config.tmpdir.delete();
                Config.tmpdir.mkdirs();
                im.doWork();                
                // Deletes the directory with its contents and ignores any failure; this is only
                // reached when doWork returns normally.
                FileUtils.deleteQuietly(Config.tmpdir);
            } else {
                Main.printHelp();
                System.exit(1);
            }

        } catch (Exception ex) {
            Logger.getLogger(Main.class).error("Error", ex);
            System.exit(1);
        }

    }

    /**
     * Prints the usage line with the two actions, then the option table, then the license text.
     */
    private static void printHelp() {
        HelpFormatter formatter = new HelpFormatter();
        System.out.println("");
        formatter.printHelp("isds2mail [notify/download]", options);
        System.out.println("\n\n");
        System.out.println(msg);
    }

    // Prefers the non-free edition when it is on the classpath
    public static ISDS2Mail_base getISDS2MailInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Only ClassNotFoundException triggers the fallback. If the free class is missing as well,
        // that exception reaches main; a failed cast or instantiation is not caught here.
        try {
            return (ISDS2Mail_base) Class.forName("cz.aldano.isds2mail.nonfree.ISDS2Mail_nonfree").newInstance();
        } catch (ClassNotFoundException ex) {
            return (ISDS2Mail_base) Class.forName("cz.aldano.isds2mail.free.ISDS2Mail_free").newInstance();
        }
    }

    /**
     * With log4jprop set, log4j is configured from that properties file. Otherwise an XML-layout
     * file appender is added per username, for example "abc" gives
     * $HOME/.isds2mail/isds2mail_abc.log, and the root level is set to INFO. The console appender
     * from BasicConfigurator stays attached in both cases.
     */
    private static void setupLogging() throws IOException {
        if (Config.log4jprop != null) {
            PropertyConfigurator.configure(Config.log4jprop);
        } else {
            File logfile = new File(System.getenv("HOME"), ".isds2mail/isds2mail_"+Config.isds_username+".log");
            FileAppender ap = new FileAppender(new XMLLayout(), logfile.getAbsolutePath());
            ap.setBufferSize(1024);

            Logger.getRootLogger().addAppender(ap);
            Logger.getRootLogger().setLevel(Level.INFO);
        }

    }
}
