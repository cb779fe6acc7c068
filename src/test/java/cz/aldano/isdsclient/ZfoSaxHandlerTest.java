/*
 * Feeds a fixed MessageDownloadResponse document through a SAX parser with ZfoSaxHandler as the
 * handler, then checks the TReturnedMessage the handler builds. The XML binds both p and q to one
 * namespace, so elements under either prefix must be recognised. Covered are text, number and
 * boolean fields, file attributes, base64 content, the hash with its algorithm attribute,
 * timestamps with an offset, status and size.
 */
package cz.aldano.isdsclient;

import static org.junit.Assert.*;

import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.TReturnedMessage;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class ZfoSaxHandlerTest {

    /**
     * Each file carries its name, MIME type and meta type as attributes and its content as base64
     * text in a child element. The second file has no MIME type.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<q:MessageDownloadResponse xmlns:q=\"http://isds.jalmetec.cz/v20\" xmlns:p=\"http://isds.jalmetec.cz/v20\">\n"
            + " <q:dmReturnedMessage>\n"
            + "  <p:dmDm>\n"
            + "   <p:dmID>1001</p:dmID>\n"
            + "   <p:dbIDSender>box-b</p:dbIDSender>\n"
            + "   <p:dmSender>Firma a.s.</p:dmSender>\n"
            + "   <p:dmSenderType>20</p:dmSenderType>\n"
            + "   <p:dmAnnotation>Faktura</p:dmAnnotation>\n"
            + "   <p:dmLegalTitleYear>2008</p:dmLegalTitleYear>\n"
            + "   <p:dmPersonalDelivery>true</p:dmPersonalDelivery>\n"
            + "   <p:dmAllowSubstDelivery>false</p:dmAllowSubstDelivery>\n"
            + "   <p:dmFiles>\n"
            + "    <p:dmFile dmFileDescr=\"a.txt\" dmMimeType=\"text/plain\" dmFileMetaType=\"main\">\n"
            + "     <p:dmEncodedContent>aGVsbG8=</p:dmEncodedContent>\n"
            + "    </p:dmFile>\n"
            + "    <p:dmFile dmFileDescr=\"b.bin\" dmFileMetaType=\"enclosure\">\n"
            + "     <p:dmEncodedContent>AQID</p:dmEncodedContent>\n"
            + "    </p:dmFile>\n"
            + "   </p:dmFiles>\n"
            + "  </p:dmDm>\n"
            + "  <q:dmHash algorithm=\"SHA-256\">AAEC</q:dmHash>\n"
            + "  <q:dmDeliveryTime>2026-01-02T03:04:05.000+01:00</q:dmDeliveryTime>\n"
            + "  <q:dmAcceptanceTime>2026-01-03T10:00:00.000+01:00</q:dmAcceptanceTime>\n"
            + "  <q:dmMessageStatus>6</q:dmMessageStatus>\n"
            + "  <q:dmAttachmentSize>8</q:dmAttachmentSize>\n"
            + " </q:dmReturnedMessage>\n"
            + "</q:MessageDownloadResponse>\n";

    @Test
    public void parsesDownloadResponse() throws Exception {
        ZfoSaxHandler handler = new ZfoSaxHandler();
        // The factory is left at its defaults and is therefore not namespace-aware, so the handler
        // gets prefixed qualified names from the parser.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(XML.getBytes("UTF-8")), handler);
        TReturnedMessage msg = handler.getParsedMessage();

        assertEquals("1001", msg.getDmDm().getDmID());
        assertEquals("box-b", msg.getDmDm().getDbIDSender());
        assertEquals("Firma a.s.", msg.getDmDm().getDmSender());
        assertEquals(Integer.valueOf(20), msg.getDmDm().getDmSenderType());
        assertEquals("Faktura", msg.getDmDm().getDmAnnotation());
        assertEquals(2008, msg.getDmDm().getDmLegalTitleYear().intValue());
        assertTrue(msg.getDmDm().isDmPersonalDelivery());
        assertFalse(msg.getDmDm().isDmAllowSubstDelivery());

        assertEquals(2, msg.getDmDm().getDmFiles().getDmFile().size());
        TFilesArray.DmFile a = msg.getDmDm().getDmFiles().getDmFile().get(0);
        assertEquals("a.txt", a.getDmFileDescr());
        assertEquals("main", a.getDmFileMetaType());
        // The base64 content is decoded into bytes: the first file is checked as text, the second
        // as raw bytes.
        assertEquals("hello", new String(a.getDmEncodedContent(), "UTF-8"));
        assertArrayEquals(new byte[]{1, 2, 3}, msg.getDmDm().getDmFiles().getDmFile().get(1).getDmEncodedContent());

        assertEquals("SHA-256", msg.getDmHash().getAlgorithm());
        // The hash value is also decoded from base64, while its algorithm comes from the
        // attribute.
        assertArrayEquals(new byte[]{0, 1, 2}, msg.getDmHash().getValue());
        // The calendar keeps its fields as written, day 2 and hour 3, without shifting them by the
        // +01:00 offset.
        assertEquals(2, msg.getDmDeliveryTime().getDay());
        assertEquals(3, msg.getDmDeliveryTime().getHour());
        assertEquals(10, msg.getDmAcceptanceTime().getHour());
        assertEquals(6, msg.getDmMessageStatus().intValue());
        assertEquals(8, msg.getDmAttachmentSize().intValue());
    }
}
