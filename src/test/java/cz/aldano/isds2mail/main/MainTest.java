/*
 * Runs the command-line Main in a child JVM against a local IsdsServer and a GreenMail SMTP
 * server. It then checks exit codes, console output, the mails that arrive and the files written.
 * All tests share one work directory, one database and user-b's box. JUnit runs them in name
 * order: option checks, notify on an empty box, a download that stores and records two messages,
 * and a final notify that counts those two. Tests that leave mails behind purge them, so the next
 * test starts from zero.
 */
package cz.aldano.isds2mail.main;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import cz.aldano.isdsclient.ISDSClient;

import isdsstub.IsdsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program run as its users run it, in a child JVM, against the ISDS stand-in and a real SMTP
 * server on port 25. user-b's box is used here alone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {

    private static GreenMail smtp;
    private static File work;
    /**
     * Holds the combined stdout and stderr of the most recent run, which the assertions read after
     * each call.
     */
    private static String output;

    @BeforeClass
    public static void start() throws Exception {
        IsdsServer.start(new File("stubs"));
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        work = Files.createTempDirectory("isds2mail").toFile();
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    /**
     * Every config logs in as user-b and keeps its database in the shared work directory, so later
     * runs see what earlier runs stored. Extra lines are appended after the defaults, and each
     * call writes a new file.
     */
    private static File config(String... extra) throws Exception {
        List<String> lines = new ArrayList<String>(Arrays.asList(
                "isds_username = user-b",
                "isds_password = <password-2>",
                "isds_environment = testing",
                "mail_from = isds2mail@mail.example",
                "mail_to = office@mail.example",
                "smtp_server = localhost",
                "database = " + new File(work, "isds2mail.db"),
                "log4jprop = " + new File(work, "none.properties")));
        lines.addAll(Arrays.asList(extra));
        File f = File.createTempFile("isds2mail", ".cfg", work);
        Files.write(f.toPath(), lines);
        return f;
    }

    /** Runs Main with the test's classpath, where the stand-in CA's postsignum.jks comes first. */
    private static int run(String... args) throws Exception {
        // The child uses the same java binary and classpath as the test. The export opens a
        // JDK-internal XML datatype package to unnamed modules. jdk.net.hosts.file makes host
        // names resolve through stubs/hosts instead of the system resolver.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.jaxp.datatype=ALL-UNNAMED",
                "-Djdk.net.hosts.file=stubs/hosts",
                "-cp", System.getProperty("java.class.path"),
                Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Error output is merged into the one stream, and all of it is read before waitFor; a
        // child blocked on a full, unread pipe would otherwise never exit.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        output = IOUtils.toString(p.getInputStream(), "UTF-8");
        return p.waitFor();
    }

    private static String text(MimeMessage m) throws Exception {
        Multipart mp = (Multipart) m.getContent();
        // The first body part is the text; CRLF line endings are turned into plain newlines so the
        // assertions can use \n.
        return ((String) mp.getBodyPart(0).getContent()).replace("\r\n", "\n");
    }

    @Test
    public void a_optionsAndExitCodes() throws Exception {
        String licence = IOUtils.toString(getClass().getResourceAsStream("/license_free.utf8"), "UTF-8");
        assertEquals(0, run("-h"));
        assertTrue(output.contains("usage: isds2mail") && output.contains(licence));
        assertEquals(0, run("-v"));
        assertEquals(licence + "\n", output);
        // An unknown option exits with 2; a missing config file or a failed login exits with 1.
        assertEquals(2, run("-x"));
        assertEquals(1, run("-c", new File(work, "missing.cfg").getPath(), "notify"));
        assertTrue(output.contains("Error occured while loading config file"));
        // A wrong password must bring the server's 401 into the output, and none of these runs may
        // send any mail.
        assertEquals(1, run("-c", config("isds_password = wrong").getPath(), "notify"));
        assertTrue(output.contains("401"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void b_notifyOnEmptyBoxOnlyWhenAsked() throws Exception {
        // Without reportEmptyBox, an empty box sends nothing. With it, exactly one mail arrives,
        // and its subject gives the count 0.
        assertEquals(0, run("-c", config().getPath(), "notify"));
        assertEquals(0, smtp.getReceivedMessages().length);

        assertEquals(0, run("-c", config("reportEmptyBox = true").getPath(), "notify"));
        assertEquals(1, smtp.getReceivedMessages().length);
        assertEquals("V datové schránce máte 0 nepřečtených zpráv.", smtp.getReceivedMessages()[0].getSubject());
        smtp.purgeEmailFromAllMailboxes();
    }

    @Test
    public void c_downloadMailsStoresAndRecordsEachMessageOnce() throws Exception {
        ISDSClient sender = ISDSClient.getInstance("user-a", "<password-alt>", new ISDSClient.TestingSetup(), 1);
        File dir = Files.createTempDirectory("files").toFile();
        File invoice = new File(dir, "faktura.pdf");
        File list = new File(dir, "soupis");
        Files.write(invoice.toPath(), "%PDF-1.4 faktura".getBytes("UTF-8"));
        Files.write(list.toPath(), "1 ks".getBytes("UTF-8"));
        String first = sender.sendMessage("box-b", "Faktura", new File[]{invoice, list}, true);
        String second = sender.sendMessage("box-b", "Pozvánka", invoice, false);

        File received = new File(work, "received");
        File cfg = config("sendByEmail = true", "received_output_dir = " + received,
                "appendMessageNumber = true", "notifyAfterDownload = true");
        assertEquals(output, 0, run("-c", cfg.getPath(), "download"));

        MimeMessage[] mails = smtp.getReceivedMessages();
        // Three mails arrive: one for each downloaded message, in the order they were sent, then
        // the summary that notifyAfterDownload asks for.
        assertEquals(3, mails.length);
        assertEquals("Zpráva z datové schránky do vlastních rukou od Alfa Trade s.r.o.,Dlouhá 740/12, 11000 Praha 1",
                mails[0].getSubject());
        assertTrue(text(mails[0]).contains("ID zprávy: " + first + "\nVěc: Faktura\n"));
        Multipart mp = (Multipart) mails[0].getContent();
        // The four parts are the text, the signed ZFO and the two files. Each file name gets _id
        // before its last extension; soupis has no extension, so the id is simply appended.
        assertEquals(4, mp.getCount());
        assertEquals("message_" + first + ".zfo", mp.getBodyPart(1).getFileName());
        assertEquals("faktura_" + first + ".pdf", mp.getBodyPart(2).getFileName());
        assertEquals("soupis_" + first, mp.getBodyPart(3).getFileName());
        ByteArrayOutputStream zfo = new ByteArrayOutputStream();
        mp.getBodyPart(1).getDataHandler().writeTo(zfo);
        assertEquals(first, cz.aldano.isdsclient.ZfoParser.parseZfo(zfo.toByteArray()).getDmDm().getDmID());
        assertTrue(mails[1].getSubject().startsWith("Zpráva z datové schránky od Alfa Trade"));
        assertEquals("Na disk se uložilo 2 nových zpráv z datové schránky", mails[2].getSubject());
        // Only the first message was sent with personal delivery, so the summary counts 1 of the
        // 2.
        assertTrue(text(mails[2]).contains("Z toho do vlastních rukou: 1, s doručením fikcí: 0."));

        File stored = new File(received, first);
        // Each message gets a folder named by its id under received_output_dir. It holds the ZFO,
        // a text copy of the body and the attached files.
        assertEquals(Arrays.asList("faktura_" + first + ".pdf", "message_" + first + ".txt", "message_" + first + ".zfo", "soupis_" + first),
                sortedNames(stored));
        assertEquals("1 ks", new String(Files.readAllBytes(new File(stored, "soupis_" + first).toPath()), "UTF-8"));
        assertTrue(new String(Files.readAllBytes(new File(stored, "message_" + first + ".txt").toPath()), "UTF-8")
                .contains("Věc: Faktura\n"));
        assertTrue(new File(received, second + "/faktura_" + second + ".pdf").isFile());

        // recorded in the database: a second run fetches nothing and sends only the summary
        smtp.purgeEmailFromAllMailboxes();
        // The second run finds both ids already recorded in the database file from the first run.
        assertEquals(0, run("-c", cfg.getPath(), "download"));
        assertEquals(1, smtp.getReceivedMessages().length);
        assertEquals("Na disk se uložilo 0 nových zpráv z datové schránky", smtp.getReceivedMessages()[0].getSubject());
        smtp.purgeEmailFromAllMailboxes();
    }

    private static List<String> sortedNames(File dir) {
        List<String> names = new ArrayList<String>(Arrays.asList(dir.list()));
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void d_notifyCountsAndListsReceivedMessages() throws Exception {
        // Both messages still count as unread after the download, and each shows up in the list by
        // its annotation.
        assertEquals(0, run("-c", config().getPath(), "notify"));
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("V datové schránce máte 2 nepřečtených zpráv.", mails[0].getSubject());
        String body = text(mails[0]);
        assertTrue(body.contains(", Faktura, "));
        assertTrue(body.contains(", Pozvánka, "));
    }
}
