package cz.aldano.isds2mail.free;

import cz.jalmetec.isds.TRecord;
import cz.jalmetec.isds.TReturnedMessage;
import cz.aldano.commons.common.HexDump;
import cz.aldano.commons.common.ResourcesHelper;
import cz.aldano.commons.xml.SimpleDomParser;
import cz.aldano.isdsclient.ISDSClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Builds the Czech subjects and bodies of the e-mails the forwarder sends; bodies come from
 * resource templates with %name% placeholders.
 */
public class Messages {

    /**
     * Gets message for the subject of new message sent by forwarder
     * @param lst list of unread messages received from ISDS.
     * @return Constructed subject of new message to send to SMTP server.
     */
    public static String  getYouHaveUnreadMessagesSubject(List<TRecord> lst) {
        return "V datové schránce máte "+ lst.size() + " nepřečtených zpráv.";
    }

    /**
     * Gets messages for the body of new message sent by forwarder
     * @param lst list of unread messages received from ISDS.
     * @return Constructed body of new message to send to SMTP server.
     */
    public static String  getYouHaveUnreadMessagesBody(List<TRecord> lst) {
        StringBuilder b = new StringBuilder();
        b.append("V datové schránce máte "+ lst.size() + " nepřečtených zpráv:\n\n");

        b.append("Doručení fikcí, Do vlastních rukou, Odesílatel, Věc, Datum a čas dodání, Datum a čas doručení, ID zprávy\n");
        for (TRecord rec : lst) {
            b.append(toTable(rec));
        }

        return b.toString();
    }

    /**
     * Gets message for the subject of new message sent by forwarder.
     * @param count Number of new messages that were received from ISDS.
     * @return Constructed subject of new message to send to SMTP server.
     */
    public static String  getYouHaveSavedMessagesOnDiscSubject(int count) {
        return "Na disk se uložilo "+ count + " nových zpráv z datové schránky";
    }

    /**
     * Gets message for the body of new message sent by forwarder.
     * @param lst List of messages received from ISDS.
     * @return Constructed body of new message to send to SMTP server.
     */
    public static String  getYouHaveSavedMessagesOnDiscBody(List<TReturnedMessage> lst) {
        // The loop removes entries, so it works on a copy; the caller's list stays unchanged and
        // lst.size() still gives the total below.
        ArrayList<TReturnedMessage> copy = new ArrayList<TReturnedMessage>(lst);

        LinkedList<TReturnedMessage> sp_l = new LinkedList<TReturnedMessage>();
        LinkedList<TReturnedMessage> s_l = new LinkedList<TReturnedMessage>();
        LinkedList<TReturnedMessage> p_l = new LinkedList<TReturnedMessage>();
        LinkedList<TReturnedMessage> o_l = new LinkedList<TReturnedMessage>();

        while (!copy.isEmpty()) {
            final TReturnedMessage msg = copy.get(0);
            copy.remove(0);

            // Sorts each message into one of four groups by the personal-delivery and
            // substitute-delivery flags; every message lands in exactly one group.
            if (msg.getDmDm().isDmPersonalDelivery() && msg.getDmDm().isDmAllowSubstDelivery()) {
                sp_l.add(msg);
            } else if (!msg.getDmDm().isDmPersonalDelivery() && msg.getDmDm().isDmAllowSubstDelivery()) {
                s_l.add(msg);
            } else if (msg.getDmDm().isDmPersonalDelivery() && !msg.getDmDm().isDmAllowSubstDelivery()) {
                p_l.add(msg);
            } else {
                o_l.add(msg);
            }
        }

        try {
            final SimpleDomParser p = new SimpleDomParser(ResourcesHelper.getResourceInputStream("messages.xml"));

            String s = p.getXpathString("/messages/savedOnDisc");
            s = s.replace("%TOTAL_CNT%", String.valueOf(lst.size()));
            // Messages with both flags count in both the personal and the substitute totals, so
            // these can sum past the total: 2 with both, 1 personal only, 1 substitute only and 1
            // with neither give 5, 3 and 3.
            s = s.replace("%PERSONAL_CNT%", String.valueOf(sp_l.size() + p_l.size()));
            s = s.replace("%SUBST_CNT%", String.valueOf(sp_l.size() + s_l.size()));

            final StringBuilder b = new StringBuilder();
            // The order of these calls fixes the listing order: both flags, substitute only,
            // personal only, neither.
            addLst(b, sp_l);
            addLst(b, s_l);
            addLst(b, p_l);
            addLst(b, o_l);

            s = s.replace("%MSG_LIST%", b.toString());

            return s;
        } catch (Exception ex) {
            throw new RuntimeException("Failed to prepare message.", ex);
        }
    }

    private static void addLst(StringBuilder b, LinkedList<TReturnedMessage> lst) {
        for (TReturnedMessage msg : lst) {
            b.append(toTable(msg));
        }
    }
    /**
     * One comma-separated row per message: substitute delivery, personal delivery, sender with
     * address, annotation, delivery time, acceptance time, ID.
     */
    private static String toTable(TReturnedMessage msg) {
        return String.format("%s, %s, %s, %s, %s, %s, %s\n",
                YesNo(msg.getDmDm().isDmAllowSubstDelivery(), false),
                YesNo(msg.getDmDm().isDmPersonalDelivery(), false),
                msg.getDmDm().getDmSender() + " " + msg.getDmDm().getDmSenderAddress(),
                msg.getDmDm().getDmAnnotation(),
                formatDate(msg.getDmDeliveryTime()),
                formatDate(msg.getDmAcceptanceTime()),
                msg.getDmDm().getDmID()
        );
    }
    private static String toTable(TRecord rec) {
        return String.format("%s, %s, %s, %s, %s, %s, %s\n",
                YesNo(rec.isDmAllowSubstDelivery(), false),
                YesNo(rec.isDmPersonalDelivery(), false),
                rec.getDmSender() + " " + rec.getDmSenderAddress(),
                rec.getDmAnnotation(),
                formatDate(rec.getDmDeliveryTime()),
                formatDate(rec.getDmAcceptanceTime()),
                rec.getDmID()
        );
    }

    /**
     * Gets subject of message sent received from ISDS by forwarder.
     * @param msg Message received from ISDS.
     * @return Subject of e-Mail that will be send to SMTP server.
     */
    public static String  getReceivedMessageSubject(TReturnedMessage msg) {
    	StringBuilder b = new StringBuilder();
    	b.append("Zpráva z datové schránky");
    	
    	if (msg.getDmDm().isDmPersonalDelivery()) {
    		b.append(" do vlastních rukou");
    	}
    	b.append(" od ");
    	// A missing sender or address shows as the %% marker here; subjects are not passed through
    	// the line filter.
    	b.append(formatSenderAddress(msg.getDmDm()));
    	
    	if (msg.getDmDm().isDmAllowSubstDelivery()) {
    		b.append(" s doručením fikcí po 10 dnech");
    	}
        return b.toString();
    }

    /**
     * Gets body of message sent received from ISDS by forwarder.
     * @param msg Message received from ISDS.
     * @return Body of e-Mail that will be send to SMTP server.
     * @throws IOException Throws exception if reading the body template fails.
     */
    public static String  getReceivedMessageBody(TReturnedMessage msg) throws IOException {
        // Each template line goes through replaceValues on its own, so a line dropped for a
        // missing value still leaves its "\n" behind as an empty line.
        InputStream is = ResourcesHelper.getResourceInputStream("received_message_body.utf8");
        assert is != null;
        // The template is decoded as UTF-8 whatever the platform default charset is.
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader r = new BufferedReader(isr);
        StringBuilder ret = new StringBuilder();

        String line;
        try (r) {
            while (null != (line = r.readLine())) {
                ret.append(replaceValues(line, msg) + "\n");
            }
        }
        return ret.toString();
    }

    /**
     * Gets e-Mail subject for reciept of the message sent received from ISDS by forwarder.
     * @param msg Message received from ISDS.
     * @return Subject of e-Mail that will be send to SMTP server.
     */
    public static String  getReceiptMessageSubject(TReturnedMessage msg) {
        return "Doručenka z datové schránky";
    }

    /**
     * Gets e-Mail body for reciept of the message sent received from ISDS by forwarder.
     * @param msg Message received from ISDS.
     * @return Body of e-Mail that will be send to SMTP server.
     * @throws IOException  Throws exception if reading the body template fails.
     */
    public static String  getReceiptMessageBody(TReturnedMessage msg) throws IOException {
        InputStream is = ResourcesHelper.getResourceInputStream("receipt_message_body.utf8");
        assert is != null;
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader r = new BufferedReader(isr);
        StringBuilder ret = new StringBuilder();

        String line;
        try (r) {
            while (null != (line = r.readLine())) {
                ret.append(replaceValues(line, msg) + "\n");
            }
        }
        return ret.toString();
    }

    /**
     * Gets e-Mail body for a message that was sent from ISDS.
     * @param msg Message received from ISDS.
     * @return Body of e-Mail that will be send to SMTP server.
     * @throws UnsupportedEncodingException Throws exception if UTF-8 is not supported.
     * @throws IOException Throws exception if reading the body template fails.
     */
    public static String  getSentMessageBody(TReturnedMessage msg) throws UnsupportedEncodingException, IOException {
        InputStream is = ResourcesHelper.getResourceInputStream("sent_message_body.utf8");
        assert is != null;
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader r = new BufferedReader(isr);
        StringBuilder ret = new StringBuilder();

        String line;
        try (r) {
            while (null != (line = r.readLine())) {
                ret.append(replaceValues(line, msg) + "\n");
            }
        }
        return ret.toString();
    }

    private static String formatSenderAddress(TReturnedMessage.DmDm dm) {
        return  String.format("%s,%s", nn(dm.getDmSender()), nn(dm.getDmSenderAddress()));
    }

    private static String nn(Object s) {
        // Null becomes the "%%" marker, which replaceValues uses to drop the whole line holding
        // the missing value.
        return s == null ? "%%" : s.toString();
    }

    /**
     * Values wrapped in nn drop the line when null; a value that itself contains %% drops its line
     * as well.
     */
    private static String replaceValues(String s, final TReturnedMessage msg) throws IOException {
        s = s.replace("%dmID%", msg.getDmDm().getDmID());
        // formatDate returns an empty string, never null, so a missing time leaves the line in
        // place with an empty value.
        s = s.replace("%dmAcceptanceTime%", formatDate(msg.getDmAcceptanceTime()));
        s = s.replace("%dmAnnotation%", nn(msg.getDmDm().getDmAnnotation()));
        s = s.replace("%dmSenderRefNumber%", nn(msg.getDmDm().getDmSenderRefNumber()));
        s = s.replace("%dmSenderIdent%", nn(msg.getDmDm().getDmSenderIdent()));
        s = s.replace("%dmRecipientRefNumber%", nn(msg.getDmDm().getDmRecipientRefNumber()));
        s = s.replace("%dmRecipientIdent%", nn(msg.getDmDm().getDmRecipientIdent()));
        s = s.replace("%dmLegalTitleLaw%", nn(msg.getDmDm().getDmLegalTitleLaw()));
        s = s.replace("%dmLegalTitleYear%", nn(msg.getDmDm().getDmLegalTitleYear()));
        s = s.replace("%dmLegalTitleSect%", nn(msg.getDmDm().getDmLegalTitleSect()));
        s = s.replace("%dmLegalTitlePar%", nn(msg.getDmDm().getDmLegalTitlePar()));
        s = s.replace("%dmLegalTitlePoint%", nn(msg.getDmDm().getDmLegalTitlePoint()));
        s = s.replace("%dmPersonalDelivery%", YesNo(msg.getDmDm().isDmPersonalDelivery(), false));
        // Unknown status or sender-type codes map to an empty string, so the line is kept with an
        // empty value.
        s = s.replace("%dmMessageStatus%", messageStatus2String(msg.getDmMessageStatus()));
        s = s.replace("%dmAmbiguousRecipient%", YesNo(msg.getDmDm().isDmAmbiguousRecipient(), false));
        s = s.replace("%dmAllowSubstDelivery%", YesNo(msg.getDmDm().isDmAllowSubstDelivery(), false));
        s = s.replace("%dbIDSender%", nn(msg.getDmDm().getDbIDSender()));
        s = s.replace("%dmSenderType%", senderType2String(msg.getDmDm().getDmSenderType()));
        s = s.replace("%dmSender%", nn(msg.getDmDm().getDmSender()));
        s = s.replace("%dmSenderOrgUnit%", nn(msg.getDmDm().getDmSenderOrgUnit()));
        s = s.replace("%dmSenderOrgUnitNum%", nn(msg.getDmDm().getDmSenderOrgUnitNum()));
        s = s.replace("%dmSenderAddress%", nn(msg.getDmDm().getDmSenderAddress()));
        s = s.replace("%dmRecipient%", nn(msg.getDmDm().getDmRecipient()));
        s = s.replace("%dmToHands%", nn(msg.getDmDm().getDmToHands()));
        s = s.replace("%dmRecipientOrgUnit%", nn(msg.getDmDm().getDmRecipientOrgUnit()));
        s = s.replace("%dmRecipientOrgUnitNum%", nn(msg.getDmDm().getDmRecipientOrgUnitNum()));
        s = s.replace("%dmRecipientAddress%", nn(msg.getDmDm().getDmRecipientAddress()));
        s = s.replace("%dmHash%", msg.getDmHash().getAlgorithm()+": "+ HexDump.convertToHex(msg.getDmHash().getValue()));
        s = s.replace("%dmDeliveryTime%", nn(formatDate(msg.getDmDeliveryTime())));
        s = s.replace("%dmAcceptanceTime%", nn(formatDate(msg.getDmAcceptanceTime())));
        s  = s.replace("%dmAttachmentSize%", nn(msg.getDmAttachmentSize().toString()));

        // Lines still containing the "%%" marker of a missing value are dropped
        StringBuilder b = new StringBuilder();
        BufferedReader r = new BufferedReader(new StringReader(s));
        String line;
        while (null != (line =r.readLine())) {
            if (!line.contains("%%")) {
                b.append(line);
            }
        }
        return b.toString();
    }

    /**
     * A null flag falls back to deflt; every caller here passes false.
     */
    private static String YesNo(Boolean condition, boolean deflt) {
        boolean b=  condition == null ? deflt: condition.booleanValue();
        return b ?"Ano": "Ne";
    }

    /**
     * Gets string representation of numeric type of sender.
     * @param type Numeric type of sender from ISDS.
     * @return String representation of numeric type of sender.
     */
    public static String senderType2String(Integer type) {
        // type must not be null because intValue is called on it; codes other than 10, 20, 30 and
        // 40 give an empty string.
        if (type.intValue()== 10)  {
           return "OVM";
        } else if (type.intValue() == 20) {
            return "PO";
        } else  if (type.intValue() == 30) {
            return "PFO";
        } else if (type.intValue() == 40) {
            return "FO";
        }
        return "";
    }

    /**
     * Gets string representation of numeric status of message.
     * @param status Numeric status of message from ISDS.
     * @return String representation of numeric status of message.
     */
    public static String messageStatus2String(BigInteger status) {
        // Compares by value with BigInteger.equals; status must not be null.
        if (status.equals(ISDSClient.MessageStatusCodes.DODANA_DO_ISDS)) {
            return "zpráva dodána do ISDS";
        } else if (status.equals(ISDSClient.MessageStatusCodes.DORUCENA_FIKCI)) {
            return  "zpráva byla doručena fikcí";
        } else if (status.equals(ISDSClient.MessageStatusCodes.DORUCENA_PRIHLASENIM)) {
            return "zpráva byla doručena přihlášením";
        } else if (status.equals(ISDSClient.MessageStatusCodes.NEDORUCITELNA)) {
            return "zpráva byla označena jako nedoručitelná";
        } else if (status.equals(ISDSClient.MessageStatusCodes.NEPROSLA_AV_KONTROLOU)) {
            return "zpráva neprošla antivirovou kontrolou";
        } else if (status.equals(ISDSClient.MessageStatusCodes.OZNACENA_CASOVYM_RAZITKEM)) {
            return "hash datové zprávy včetně písemností označen časovým razítkem";
        } else if (status.equals(ISDSClient.MessageStatusCodes.PODANA)) {
            return "zpráva byla podána";
        } else if (status.equals(ISDSClient.MessageStatusCodes.PRECTENA)) {
            return "zpráva byla přečtena";
        } else if (status.equals(ISDSClient.MessageStatusCodes.SMAZANA)) {
            return "obsah zprávy byl smazán";
        } else {
             return "";
        }
    }

    /**
     * A null calendar gives an empty string, which callers print as an empty field.
     */
    private static String formatDate(XMLGregorianCalendar cal) {
       if (cal == null || cal.toGregorianCalendar() == null || cal.toGregorianCalendar().getTime() == null) {
           return "";
       }
       // A new formatter on each call, because SimpleDateFormat is not thread-safe; the time is
       // shown in the JVM default time zone.
       SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
       return fmt.format(cal.toGregorianCalendar().getTime());

    }
}
