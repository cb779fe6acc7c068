/*
 * Exercises ISDSClient, ISDSMessage and ZfoParser against an IsdsServer started in this JVM from
 * the stubs folder, with two accounts whose boxes send to each other. Helpers log in, write each
 * temporary file into its own directory, and look up ids in message lists. The tests cover
 * sending, listing and signed downloads, and delivery info as the recipient lists and downloads.
 * They also cover box search, rejection of altered or foreign-signed ZFO data, login failure,
 * client pooling, and attachment names that point outside the target folder.
 */
package cz.aldano.isdsclient;

import static org.junit.Assert.*;

import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TDbType;
import cz.jalmetec.isds.TDelivery;
import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.TRecord;
import cz.jalmetec.isds.TReturnedMessage;

import isdsstub.IsdsServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ISDS client against the ISDS stand-in, started in this JVM.
 */
public class ISDSClientTest {

    static final String PASSWORD_A = "<password-alt>";
    static final String PASSWORD_B = "<password-2>";

    @BeforeClass
    public static void startStandIn() throws Exception {
        IsdsServer.start(new File("stubs"));
    }

    static ISDSClient login(String user, String password) throws Exception {
        return ISDSClient.getInstance(user, password, new ISDSClient.TestingSetup(), 1);
    }

    /**
     * Each file gets its own new directory, so any name can be used on every call and the file
     * keeps exactly the name given.
     */
    static File file(String name, String content) throws Exception {
        File dir = Files.createTempDirectory("isds").toFile();
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    static boolean listed(List<TRecord> lst, String id) {
        for (TRecord r : lst) {
            if (r.getDmID().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sentMessageIsListedDownloadedAndSigned() throws Exception {
        ISDSClient b = login("user-b", PASSWORD_B);
        String id = b.sendMessage("box-a", "Výzva k úhradě",
                new File[]{file("vyzva.txt", "Zaplaťte"), file("data.bin", "0123")}, true);
        // The sender sees the message at once in its sent list and the recipient in its received
        // list, but it never shows up as received for the sender.
        assertTrue(listed(b.getSentMessagesList(), id));

        ISDSClient a = login("user-a", PASSWORD_A);
        List<TRecord> received = a.getReceivedMessagesList();
        assertTrue(listed(received, id));
        assertFalse(listed(b.getReceivedMessagesList(), id));

        ISDSMessage msg = a.getMessage(id);
        assertEquals("Výzva k úhradě", msg.getNativeMessage().getDmDm().getDmAnnotation());
        File dir = Files.createTempDirectory("att").toFile();
        List<File> saved = msg.saveAttachments(dir, true);
        // With the flag set, saveAttachments puts the message id and an underscore before each
        // file name and returns the files in attachment order.
        assertEquals(new File(dir, id + "_vyzva.txt"), saved.get(0));
        assertEquals("Zaplaťte", new String(Files.readAllBytes(saved.get(0).toPath()), "UTF-8"));
        assertEquals("0123", new String(Files.readAllBytes(saved.get(1).toPath()), "UTF-8"));

        TReturnedMessage zfo = ZfoParser.parseZfo(a.getSignedMessage(id));
        assertEquals(id, zfo.getDmDm().getDmID());
        assertEquals("box-b", zfo.getDmDm().getDbIDSender());
        assertEquals("box-a", zfo.getDmDm().getDbIDRecipient());
        assertEquals(Integer.valueOf(10), zfo.getDmDm().getDmSenderType());
        assertTrue(zfo.getDmDm().isDmPersonalDelivery());
        assertEquals("data.bin", zfo.getDmDm().getDmFiles().getDmFile().get(1).getDmFileDescr());
        assertEquals("0123", new String(zfo.getDmDm().getDmFiles().getDmFile().get(1).getDmEncodedContent(), "UTF-8"));
        assertEquals(msg.getNativeMessage().getDmHash().getAlgorithm(), zfo.getDmHash().getAlgorithm());
        assertArrayEquals(msg.getNativeMessage().getDmHash().getValue(), zfo.getDmHash().getValue());
        // 13 is the total content size: Zaplaťte takes 9 bytes in UTF-8, because ť takes two, plus
        // 4 bytes for 0123.
        assertEquals(BigInteger.valueOf(13), zfo.getDmAttachmentSize());

        assertEquals(id, ZfoParser.parseZfo(b.getSignedSentMessage(id)).getDmDm().getDmID());
        // the sender may not download it as received, nor the recipient as sent
        try {
            b.getSignedMessage(id);
            fail();
        } catch (Exception expected) {
        }
        try {
            a.getSignedSentMessage(id);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void deliveryInfoFollowsTheRecipient() throws Exception {
        ISDSClient b = login("user-b", PASSWORD_B);
        String id = b.sendMessage("box-a", "Oznámení", file("a.txt", "x"), false);

        TDelivery before = b.getDeliveryInfo(id);
        assertNotNull(before.getDmDeliveryTime());
        assertNull(before.getDmAcceptanceTime());

        ISDSClient a = login("user-a", PASSWORD_A);
        // No explicit read call is made here: listing the received messages as the recipient is
        // what sets the acceptance time and the DORUCENA_PRIHLASENIM status seen next.
        a.getReceivedMessagesList();
        TDelivery after = b.getDeliveryInfo(id);
        assertNotNull(after.getDmAcceptanceTime());
        assertEquals(ISDSClient.MessageStatusCodes.DORUCENA_PRIHLASENIM, after.getDmMessageStatus());

        // Marking the message downloaded moves its status to PRECTENA and keeps the acceptance
        // time. The signed delivery info carries the message id but no files.
        a.markMessageAsDownloaded(id);
        TReturnedMessage signed = ZfoParser.parseZfo(b.getSignedDeliveryInfo(id));
        assertEquals(id, signed.getDmDm().getDmID());
        assertEquals(ISDSClient.MessageStatusCodes.PRECTENA, signed.getDmMessageStatus());
        assertEquals(after.getDmAcceptanceTime(), signed.getDmAcceptanceTime());
        assertTrue(signed.getDmDm().getDmFiles().getDmFile().isEmpty());
    }

    @Test
    public void searchFindsBoxesByTheFieldsSet() throws Exception {
        ISDSClient a = login("user-a", PASSWORD_A);

        List<TDbOwnerInfo> byIc = a.searchByIC("00064581", null);
        assertEquals(1, byIc.size());
        assertEquals("box-b", byIc.get(0).getDbID());
        assertEquals(TDbType.OVM, byIc.get(0).getDbType());

        TDbOwnerInfo q = new TDbOwnerInfo();
        // The firm name matches case-insensitively by substring, so alfa finds box-a, whose name
        // begins with Alfa.
        q.setFirmName("alfa");
        assertEquals("box-a", a.searchISDS(q, TDbType.PO).get(0).getDbID());
        // Errors build up on the client, so they are cleared first; code 5001 then belongs to the
        // empty search alone, which returns an empty list rather than throwing.
        a.cleanErrors();
        assertTrue(a.searchISDS(q, TDbType.OVM).isEmpty());
        assertTrue(a.getErrors().containsKey("5001"));
    }

    @Test
    public void zfoParserRefusesChangedContentAndForeignSigner() throws Exception {
        ISDSClient b = login("user-b", PASSWORD_B);
        String id = b.sendMessage("box-a", "Original", file("a.txt", "x"), false);
        byte[] zfo = b.getSignedSentMessage(id);
        ZfoParser.parseZfo(zfo);

        // A copy is altered so the genuine zfo stays usable below. Decoding as ISO-8859-1 maps
        // each byte to one char, so the index found in the string is also the byte offset of the
        // first occurrence of the annotation.
        byte[] changed = zfo.clone();
        int at = new String(changed, "ISO-8859-1").indexOf("Original");
        changed[at] = 'X';
        try {
            ZfoParser.parseZfo(changed);
            fail("changed content accepted");
        } catch (ZfoException expected) {
        }

        // the same content, signed by a self-signed certificate
        KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The certificate is valid from a day before now to a day after, so its dates cannot be
        // what causes the refusal; only who signed it differs.
        X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
        cg.setSerialNumber(BigInteger.ONE);
        cg.setIssuerDN(new X500Principal("CN=Not PostSignum"));
        cg.setSubjectDN(new X500Principal("CN=Not PostSignum"));
        cg.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        cg.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        cg.setPublicKey(kp.getPublic());
        cg.setSignatureAlgorithm("SHA256WithRSA");
        X509Certificate cert = cg.generate(kp.getPrivate(), "BC");
        CMSSignedDataGenerator sg = new CMSSignedDataGenerator();
        sg.addSigner(kp.getPrivate(), cert, CMSSignedDataGenerator.DIGEST_SHA256);
        sg.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(cert)), "BC"));
        // The signed XML is taken from the genuine ZFO and encapsulated again, so the content is
        // unchanged and only the signer is different.
        byte[] xml = (byte[]) new CMSSignedData(zfo).getSignedContent().getContent();
        try {
            ZfoParser.parseZfo(sg.generate(new CMSProcessableByteArray(xml), true, "BC").getEncoded());
            fail("foreign signer accepted");
        } catch (ZfoException expected) {
        }
    }

    @Test(expected = Exception.class)
    public void wrongPasswordEndsInAnError() throws Exception {
        // The expected exception may come from the login itself or from the list call; the test
        // accepts either.
        login("user-a", "wrong").getReceivedMessagesList();
    }

    @Test
    public void pooledClientIsHandedOutOnceUntilReleased() throws Exception {
        ISDSClient first = login("user-b", PASSWORD_B);
        ISDSClient second = login("user-b", PASSWORD_B);
        // While first is checked out, a second login with the same credentials gets a different
        // instance. After release, the same instance is handed back.
        assertNotSame(first, second);
        first.release();
        assertSame(first, login("user-b", PASSWORD_B));
    }

    @Test(expected = java.io.IOException.class)
    public void saveAttachmentsRefusesNamesLeadingOut() throws Exception {
        TReturnedMessage m = new TReturnedMessage();
        m.setDmDm(new TReturnedMessage.DmDm());
        m.getDmDm().setDmFiles(new TFilesArray());
        TFilesArray.DmFile f = new TFilesArray.DmFile();
        // A name starting with ../ would resolve outside the target folder; saveAttachments must
        // throw IOException instead of writing it.
        f.setDmFileDescr("../escaped.txt");
        f.setDmEncodedContent(new byte[]{1});
        m.getDmDm().getDmFiles().getDmFile().add(f);
        new ISDSMessage(m).saveAttachments(Files.createTempDirectory("att").toFile(), false);
    }
}
