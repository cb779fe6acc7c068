/*
 * Exercises the common helper classes through their visible results: SHA-1 of bytes and files,
 * XmlBuilder indentation, resource and stream copying, temp directories, enum code lookups,
 * AuthToken serialization and PagesZip ordering. Each test builds its own inputs in temp files or
 * in memory.
 */
package cz.aldano.commons.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void sha1OfFileAndBytes() throws Exception {
        byte[] data = new byte[100000];
        Arrays.fill(data, (byte) 'a');
        File f = File.createTempFile("hash", ".bin");
        Files.write(f.toPath(), data);
        // larger than one 64 KiB read
        assertEquals(HashUtils.getSHA1(data), HashUtils.getSHA1(f));
        // the file is closed after each hash
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            HashUtils.getSHA1(f);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        // Fixed digests for a three-byte ASCII input and for empty input check the hex output
        // itself, not just that both paths agree.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.getSHA1("abc".getBytes("US-ASCII")));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", HashUtils.getSHA1(new byte[0]));
    }

    @Test
    public void xmlBuilderIndentsNestedElements() {
        XmlBuilder b = new XmlBuilder();
        b.open("a");
        b.add("b", 1);
        b.add("c", null);
        b.open("d");
        b.add("<e/>");
        b.close("d");
        b.close("a");
        // The expected text shows two spaces of indent per open level, a null value written as a
        // self-closing element, and the one-argument add inserting its text as is at the current
        // depth.
        assertEquals("<a>\n  <b>1</b>\n  <c/>\n  <d>\n    <e/>\n  </d>\n</a>\n", b.toString());
    }

    @Test
    public void resourcesStreamsAndTempFolders() throws Exception {
        File saved = ResourcesHelper.saveResource("messages.xml", "res", ".xml");
        assertArrayEquals(Files.readAllBytes(new File(ResourcesHelper.getResourceUrl("messages.xml").toURI()).toPath()),
                Files.readAllBytes(saved.toPath()));
        // A missing resource yields an empty saved file, while the stream lookup reports it as
        // null.
        assertEquals(0, ResourcesHelper.saveResource("no-such-resource", "res", ".x").length());
        assertNull(ResourcesHelper.getResourceInputStream("no-such-resource"));

        byte[] data = new byte[5000];
        // The fixed seed makes the 5000 bytes the same on every run.
        new java.util.Random(1).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copyStreams(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());

        File job = FileUtils.createJobTempDir(42L);
        assertTrue(job.isDirectory() && job.getName().startsWith("docfix_job_42-"));
        File sub = FileUtils.createTempDir("sub", job);
        assertTrue(sub.isDirectory() && sub.getParentFile().equals(job));
    }

    @Test
    public void enumsFromCode() {
        assertEquals(Enums.DeliveryProvider.CZISDS, Enums.DeliveryProvider.fromCode(30));
        assertNull(Enums.DeliveryProvider.fromCode(31));
        assertEquals(Enums.DeliveryType.DOPORUCENE, Enums.DeliveryType.fromCode(20));
        assertEquals(Enums.DeliveryType.DOPORUCENE_S_DODEJKOU_VYHRADNE_ADRESAT, Enums.DeliveryType.fromCode(60));
        assertEquals(Enums.ColorScheme.COLOR, Enums.ColorScheme.fromCode(20));
        try {
            // Unknown codes are handled differently: DeliveryProvider returns null, ColorScheme
            // throws.
            Enums.ColorScheme.fromCode(30);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void authTokenSerializesAndPagesZipSortsByZip() throws Exception {
        AuthToken t = new AuthToken();
        t.user_id = 5L;
        // The session ID is above the int range, so a full long must survive the round trip.
        t.session_id = 7000000000L;
        t.hashToken = "abc";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ObjectOutputStream(out).writeObject(t);
        AuthToken back = (AuthToken) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
        assertEquals(Long.valueOf(5), back.user_id);
        assertEquals(Long.valueOf(7000000000L), back.session_id);
        assertEquals("abc", back.hashToken);
        assertNull(back.customData);

        List<PagesZip> zips = new ArrayList<PagesZip>();
        // ZIP 11000 appears twice, so the sort must keep equal keys and compareTo must give 0 for
        // them.
        for (int zip : new int[]{60200, 11000, 74601, 11000}) {
            PagesZip z = new PagesZip();
            z.ZIP = zip;
            zips.add(z);
        }
        Collections.sort(zips);
        assertEquals(Arrays.asList(11000, 11000, 60200, 74601), Arrays.asList(zips.get(0).ZIP, zips.get(1).ZIP, zips.get(2).ZIP, zips.get(3).ZIP));
        assertEquals(0, zips.get(0).compareTo(zips.get(1)));
    }
}
