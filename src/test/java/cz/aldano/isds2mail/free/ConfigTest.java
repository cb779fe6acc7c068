/*
 * Checks that Config.load reads a file of key = value lines into Config's static fields and that
 * Tools.getMessageFileName adds a message id only while Config.appendMessageNumber is set. Spaces
 * around keys and values are trimmed. mail_to is split on commas into an array. The environment
 * name becomes an ISDSClient setup object. Keys absent from the file leave null or false.
 */
package cz.aldano.isds2mail.free;

import static org.junit.Assert.*;

import cz.aldano.isdsclient.ISDSClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void loadMapsKeysOntoFields() throws Exception {
        File f = File.createTempFile("isds2mail", ".cfg");
        f.deleteOnExit();
        Files.write(f.toPath(), ("isds_username = user-a\n"
                + "isds_password=secret\n"
                + "isds_environment = testing\n"
                + "mail_to = a@mail.example, b@mail.example\n"
                + "smtp_server = localhost\n"
                + "sendByEmail = true\n"
                + "received_output_dir = /tmp/in\n"
                + "database = /tmp/db.sqlite\n").getBytes("UTF-8"));

        Config.load(f);

        assertEquals("user-a", Config.isds_username);
        assertEquals("secret", Config.isds_password);
        assertTrue(Config.isds_environment instanceof ISDSClient.TestingSetup);
        assertArrayEquals(new String[]{"a@mail.example", "b@mail.example"}, Config.mail_to);
        assertEquals("localhost", Config.smtp_server);
        assertTrue(Config.sendByEmail);
        assertEquals("/tmp/in", Config.received_output_dir);
        assertEquals("/tmp/db.sqlite", Config.database);
        // keys that are missing
        assertNull(Config.isds_keystore);
        assertNull(Config.smtp_login);
        // Boolean keys that are left out of the file must read as false, the same as an explicit
        // false.
        assertFalse(Config.notifyAfterDownload);
        assertFalse(Config.reportEmptyBox);
    }

    @Test
    public void messageFileNameGetsIdBeforeLastExtension() {
        // Config holds static state, so this flag stays as set for any later test in the same JVM;
        // the test leaves it false at the end.
        Config.appendMessageNumber = true;
        // Only the last dot splits name from extension: report.v2.pdf becomes report.v2 plus .pdf,
        // giving report.v2_123.pdf, while a name with no dot simply gets _123 appended.
        assertEquals("report.v2_123.pdf", Tools.getMessageFileName("report.v2.pdf", "123"));
        assertEquals("report_123", Tools.getMessageFileName("report", "123"));
        Config.appendMessageNumber = false;
        assertEquals("report.pdf", Tools.getMessageFileName("report.pdf", "123"));
    }
}
