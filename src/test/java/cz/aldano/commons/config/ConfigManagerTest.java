/*
 * Writes a sectioned config file holding log4j settings, a plain section and two host-specific
 * sections, then checks how ConfigManager picks a section and converts values. A section name may
 * carry ":instance" and "@ host", and a lookup reads the most specific section that exists; size
 * suffixes are decimal.
 */
package cz.aldano.commons.config;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class ConfigManagerTest {

    @Test
    public void sectionsByInstanceAndHostAndLoggingFromTheFile() throws Exception {
        // ConfigManager names this host the same way; without a name for it the sections say null
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            host = null;
        }
        File f = File.createTempFile("docfix", ".cfg");
        Files.write(f.toPath(), Arrays.asList(
                "[logging]",
                "log4j.rootLogger = WARN",
                "log4j.logger.cz.aldano.test = DEBUG",
                "[conv]",
                "port = 1",
                "buffer = 4k",
                "ratio = 0.5",
                "[conv @ " + host + "]",
                "port = 2",
                "[conv:3@" + host + "]",
                "port = 3",
                "[other]",
                "size = 2M"));

        // initialize also applies the [logging] section to log4j, which the two level checks below
        // rely on.
        ConfigManager.initialize(f.getPath());

        assertTrue(ConfigManager.isInitialized());
        assertEquals(Level.DEBUG, Logger.getLogger("cz.aldano.test").getLevel());
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
        assertEquals(3, ConfigManager.get("conv", 3, "port").toInt());
        // No section exists for instance 4, so the lookup falls back to the host section and gets
        // 2 rather than 1.
        assertEquals(2, ConfigManager.get("conv", 4, "port").toInt());
        assertEquals(2, ConfigManager.get("conv", "port").toInt());
        // "2M" becomes 2000000, so M means a million, not 2^20.
        assertEquals(Integer.valueOf(2000000), ConfigManager.get("other", "size").toBytes());
        // only the most specific section that exists is read
        try {
            ConfigManager.get("conv", "buffer");
            fail("value of a less specific section returned");
        } catch (ValueNotFoundException expected) {
        }
        try {
            ConfigManager.get("nothing", "port");
            fail();
        } catch (ValueNotFoundException expected) {
        }
    }

    @Test
    public void valuesConvert() throws Exception {
        assertEquals(Integer.valueOf(4000), new ConfigValue("4k").toBytes());
        // Spaces around the value are trimmed before the suffix is read.
        assertEquals(Integer.valueOf(3000000), new ConfigValue(" 3M ").toBytes());
        assertEquals(Integer.valueOf(512), new ConfigValue("512").toBytes());
        assertEquals(0.5f, new ConfigValue("0.5").toFloat(), 0);
        assertEquals(-7, new ConfigValue("-7").toInt());
        try {
            // A negative size with a suffix is rejected, while "-7" read as a plain int is
            // accepted.
            new ConfigValue("-1k").toBytes();
            fail();
        } catch (Exception expected) {
        }
    }
}
