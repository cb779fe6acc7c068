/*
 * Exercises Database against a local IsdsServer. Messages sent from user-a's box are fetched as
 * signed ZFO documents, stored, and looked up again after the database is reopened. A delivery
 * receipt is run through ISDS2Mail_free.processMessage to see where its files land. The client and
 * the one-byte attachment are made once before all tests. Config fields are set in each test
 * because they are static and decide where Database and the processor write.
 */
package cz.aldano.isds2mail.free;

import static org.junit.Assert.*;

import cz.aldano.isds2mail.free.Database.DocumentType;
import cz.aldano.isdsclient.ISDSClient;

import isdsstub.IsdsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {

    static ISDSClient a;
    static File f;

    @BeforeClass
    public static void login() throws Exception {
        IsdsServer.start(new File("stubs"));
        a = ISDSClient.getInstance("user-a", "<password-alt>", new ISDSClient.TestingSetup(), 1);
        f = File.createTempFile("isds", ".txt");
        Files.write(f.toPath(), "x".getBytes());
    }

    @Test
    public void storedReceivedMessageIsFoundOnlyAfterCommit() throws Exception {
        String received = a.sendMessage("box-a", "Do databáze", f, false);
        String sent = a.sendMessage("box-a", "Odeslaná", f, false);
        String uncommitted = a.sendMessage("box-a", "Bez commitu", f, false);

        // A fresh temporary directory means the database starts empty, so rows from earlier runs
        // cannot make the lookups pass.
        Config.database = Files.createTempDirectory("db").resolve("isds2mail.db").toString();
        Database.open();
        Database.begin();
        Database.storeZfoDocument(a.getSignedMessage(received), DocumentType.Received);
        Database.storeZfoDocument(a.getSignedSentMessage(sent), DocumentType.Sent);
        Database.commit();
        // This row is stored after the commit and the database is then closed without another
        // commit, so the assertion below expects it to be gone on reopening.
        Database.storeZfoDocument(a.getSignedMessage(uncommitted), DocumentType.Received);
        Database.close();

        Database.open();
        assertTrue(Database.hasDownloadedReceivedMessage(received));
        // a sent document and work that was never committed don't count
        assertFalse(Database.hasDownloadedReceivedMessage(sent));
        assertFalse(Database.hasDownloadedReceivedMessage(uncommitted));
        // An id that was never stored gives false rather than an error.
        assertFalse(Database.hasDownloadedReceivedMessage("0"));
        Database.close();
    }

    @Test
    public void receiptIsStoredInANewFolderUnderSentOutputDir() throws Exception {
        String id = a.sendMessage("box-b", "Doručenka", f, false);
        byte[] receipt = a.getSignedDeliveryInfo(id);

        File out = Files.createTempDirectory("out").toFile();
        Config.sendByEmail = false;
        Config.received_output_dir = new File(out, "received").getPath();
        Config.sent_output_dir = new File(out, "sent").getPath();
        Config.database = new File(out, "isds2mail.db").getPath();
        Database.open();
        new ISDS2Mail_free().processMessage(receipt, DocumentType.Receipt);
        Database.close();

        File dir = new File(Config.sent_output_dir, id);
        // The expected names also go through getMessageFileName, so they follow whatever
        // appendMessageNumber holds at that moment in the static Config.
        assertTrue(new File(dir, Tools.getMessageFileName("receipt.zfo", id)).isFile());
        assertTrue(new File(dir, Tools.getMessageFileName("receipt.txt", id)).isFile());
    }
}
