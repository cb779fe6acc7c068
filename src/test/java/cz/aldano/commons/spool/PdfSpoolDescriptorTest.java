/*
 * Builds a spool descriptor from documents added out of order, checks lookups by page and by
 * client ID, then checks the same facts after three ways of serializing and reading back.
 */
package cz.aldano.commons.spool;

import static org.junit.Assert.*;

import cz.aldano.xml.schema.pdfspooldescriptor.DocFixDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class PdfSpoolDescriptorTest {

    private static DocFixDocument doc(int startPage, int pages, int clientDocId) {
        DocFixDocument d = new DocFixDocument();
        d.setStartPage(startPage);
        d.setNumOfPages(pages);
        d.setClientDocId(clientDocId);
        d.setAddrTo("Jan Novák, Praha");
        d.setPrice(12.5f);
        return d;
    }

    /**
     * Documents come back ordered by start page though added as 9, 1, 4; the total of 10 equals 3
     * + 5 + 2, and is also where the last document, pages 9 and 10, ends.
     */
    private static void assertSpool(PdfSpoolDescriptor s) {
        List<DocFixDocument> docs = s.getDocuments();
        assertEquals(3, docs.size());
        assertEquals(1, docs.get(0).getStartPage());
        assertEquals(4, docs.get(1).getStartPage());
        assertEquals(9, docs.get(2).getStartPage());
        assertEquals(Integer.valueOf(10), s.getNumOfAllPagesInSpool());
        assertEquals(4, s.getDocumentAtPage(4).getStartPage());
        // Page 5 lies inside the document starting at 4 yet gives null, so this lookup matches
        // start pages only.
        assertNull(s.getDocumentAtPage(5));
        assertEquals(9, s.getDocumentByClientDocID(1000).getStartPage());
        assertEquals(1, s.getDocumentByClientDocID(7).getStartPage());
        assertNull(s.getDocumentByClientDocID(8));
        assertEquals("Jan Novák, Praha", s.getDocumentAtPage(1).getAddrTo());
    }

    @Test
    public void documentsByPageAndClientIdSurviveSerialization() throws Exception {
        PdfSpoolDescriptor s = new PdfSpoolDescriptor();
        s.addDocument(doc(9, 2, 1000));
        s.addDocument(doc(1, 3, 7));
        s.addDocument(doc(4, 5, 200));
        try {
            // A second document at an existing start page throws, and the descriptor still holds
            // three documents for the checks after.
            s.addDocument(doc(4, 1, 1));
            fail("second document at page 4 accepted");
        } catch (RuntimeException expected) {
        }
        assertSpool(s);

        String xml = s.serializeToString();
        // The String, Reader and InputStream readers must each rebuild the same descriptor.
        assertSpool(PdfSpoolDescriptor.deserialize(xml));
        assertSpool(PdfSpoolDescriptor.deserialize(new StringReader(xml)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        s.serializeToOutputStream(out);
        assertSpool(PdfSpoolDescriptor.deserialize(new ByteArrayInputStream(out.toByteArray())));
    }
}
