/*
 * Tests the plain-text mail bodies that Messages builds from TReturnedMessage objects. A helper
 * fills every message with the same sender, annotation, hash, status, size and delivery time, and
 * varies only the id and the personal and substitute delivery flags. One test checks the body for
 * a single message line by line. The other checks the summary for a list of messages saved to
 * disk.
 */
package cz.aldano.isds2mail.free;

import static org.junit.Assert.*;

import cz.jalmetec.isds.THash;
import cz.jalmetec.isds.TReturnedMessage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;

import org.junit.Test;

public class MessagesTest {

    /**
     * Recipient, to-hands and legal title stay unset here. The body test relies on this to check
     * that lines whose values are missing are removed.
     */
    private static TReturnedMessage message(String id, boolean personal, boolean subst) throws Exception {
        TReturnedMessage msg = new TReturnedMessage();
        TReturnedMessage.DmDm dm = new TReturnedMessage.DmDm();
        dm.setDmID(id);
        dm.setDmSender("Firma a.s.");
        dm.setDmSenderAddress("Ulice 1, Praha");
        dm.setDmSenderType(20);
        dm.setDmAnnotation("Faktura");
        dm.setDmPersonalDelivery(personal);
        dm.setDmAllowSubstDelivery(subst);
        msg.setDmDm(dm);
        THash h = new THash();
        h.setAlgorithm("SHA-256");
        h.setValue(new byte[]{0x0a, (byte) 0xff});
        msg.setDmHash(h);
        msg.setDmMessageStatus(BigInteger.valueOf(4));
        msg.setDmAttachmentSize(BigInteger.valueOf(12));
        msg.setDmDeliveryTime(DatatypeFactory.newInstance().newXMLGregorianCalendar("2026-01-02T03:04:05"));
        return msg;
    }

    @Test
    public void receivedBodyFillsValuesAndDropsMissingOnes() throws Exception {
        String body = Messages.getReceivedMessageBody(message("42", true, false));

        assertTrue(body.contains("ID zprávy: 42\n"));
        assertTrue(body.contains("Věc: Faktura\n"));
        assertTrue(body.contains("Typ odesílatele: PO\n"));
        assertTrue(body.contains("Do vlastních rukou: Ano\n"));
        assertTrue(body.contains("Doručení fikcí: Ne\n"));
        assertTrue(body.contains("Stav zprávy: zpráva dodána do ISDS\n"));
        assertTrue(body.contains("Datum a čas dodání: 02.01.2026 03:04:05\n"));
        // The hash bytes 0x0a and 0xff must print as lowercase hex with no separators, after the
        // algorithm name and a colon.
        assertTrue(body.contains("Otisk zprávy: SHA-256: 0aff\n"));
        // no recipient, to-hands or legal title given: their lines are gone
        assertFalse(body.contains("K rukám"));
        assertFalse(body.contains("Adresát"));
        assertFalse(body.contains("%"));
    }

    @Test
    public void savedOnDiscCountsPersonalAndSubstituteDelivery() throws Exception {
        List<TReturnedMessage> lst = new ArrayList<TReturnedMessage>();
        lst.add(message("1", true, true));
        lst.add(message("2", true, true));
        lst.add(message("3", true, false));
        lst.add(message("4", false, true));
        lst.add(message("5", false, false));

        String body = Messages.getYouHaveSavedMessagesOnDiscBody(lst);

        assertTrue(body.contains("uložilo 5 nových"));
        // Both counts are 3: messages 1, 2 and 3 ask for personal delivery, and messages 1, 2 and
        // 4 allow substitute delivery.
        assertTrue(body.contains("do vlastních rukou: 3, s doručením fikcí: 3."));
        // rows: both flags first, then substitute only, personal only, neither
        assertTrue(body.indexOf(", 2\n") < body.indexOf(", 4\n"));
        assertTrue(body.indexOf(", 4\n") < body.indexOf(", 3\n"));
        assertTrue(body.indexOf(", 3\n") < body.indexOf(", 5\n"));
        // The list passed in must still hold all five messages after the call, so the grouping may
        // not remove entries from it.
        assertEquals(5, lst.size());
    }
}
