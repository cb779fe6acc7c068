/*
 * Part of the ISDS stand-in: the messages sent through it, kept in memory, and the signed ZFO
 * documents it hands out for them, signed with the stand-in CA's ZFO key.
 */
package isdsstub;

import cz.aldano.isdsclient.ISDSClient.MessageStatusCodes;
import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TDbType;
import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.THash;
import cz.jalmetec.isds.TMessageEnvelopeSub;
import cz.jalmetec.isds.TReturnedMessage;
import cz.jalmetec.isds.TStatus;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;

class Mailroom {

    static class Message {
        String id;
        TDbOwnerInfo sender;
        TDbOwnerInfo recipient;
        TMessageEnvelopeSub envelope;
        TFilesArray files;
        XMLGregorianCalendar deliveryTime;
        XMLGregorianCalendar acceptanceTime;
        BigInteger status;
    }

    private final Map<String, Message> messages = new LinkedHashMap<String, Message>();
    private int lastId = 1000;
    private final PrivateKey zfoKey;
    private final X509Certificate zfoCert;

    Mailroom(KeyStore zfoStore) throws Exception {
        zfoKey = (PrivateKey) zfoStore.getKey("zfo", IsdsServer.STORE_PASSWORD.toCharArray());
        zfoCert = (X509Certificate) zfoStore.getCertificate("zfo");
    }

    static TStatus status(String code, String message) {
        TStatus s = new TStatus();
        s.setDmStatusCode(code);
        s.setDmStatusMessage(message);
        return s;
    }

    static TStatus notFound(String dmID) {
        return status("1219", "Zpráva " + dmID + " nenalezena.");
    }

    static TStatus ok() {
        return status("0000", "Provedeno úspěšně.");
    }

    static XMLGregorianCalendar now() {
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    synchronized String create(TDbOwnerInfo sender, TDbOwnerInfo recipient, TMessageEnvelopeSub envelope, TFilesArray files) {
        Message m = new Message();
        m.id = String.valueOf(++lastId);
        m.sender = sender;
        m.recipient = recipient;
        m.envelope = envelope;
        m.files = files;
        m.deliveryTime = now();
        m.status = MessageStatusCodes.DODANA_DO_ISDS;
        messages.put(m.id, m);
        return m.id;
    }

    synchronized Message get(String id) {
        return messages.get(id);
    }

    /** Messages that the box received (received true) or sent, in the order they were sent. */
    synchronized List<Message> list(TDbOwnerInfo box, boolean received) {
        List<Message> ret = new ArrayList<Message>();
        for (Message m : messages.values()) {
            if ((received ? m.recipient : m.sender) == box) {
                ret.add(m);
            }
        }
        return ret;
    }

    /** The recipient has seen the message: it is delivered, as at a login. */
    synchronized void accept(Message m) {
        if (m.acceptanceTime == null) {
            m.acceptanceTime = now();
            m.status = MessageStatusCodes.DORUCENA_PRIHLASENIM;
        }
    }

    synchronized void markDownloaded(Message m) {
        accept(m);
        m.status = MessageStatusCodes.PRECTENA;
    }

    synchronized TReturnedMessage toReturned(Message m) {
        TReturnedMessage r = new TReturnedMessage();
        TReturnedMessage.DmDm dm = new TReturnedMessage.DmDm();
        dm.setDmID(m.id);
        dm.setDbIDSender(m.sender.getDbID());
        dm.setDmSender(m.sender.getFirmName());
        dm.setDmSenderAddress(address(m.sender));
        dm.setDmSenderType(senderType(m.sender.getDbType()));
        dm.setDbIDRecipient(m.recipient.getDbID());
        dm.setDmRecipient(m.recipient.getFirmName());
        dm.setDmRecipientAddress(address(m.recipient));
        dm.setDmAnnotation(m.envelope.getDmAnnotation());
        dm.setDmPersonalDelivery(Boolean.TRUE.equals(m.envelope.isDmPersonalDelivery()));
        dm.setDmAllowSubstDelivery(Boolean.TRUE.equals(m.envelope.isDmAllowSubstDelivery()));
        dm.setDmFiles(m.files);
        r.setDmDm(dm);

        // This stub never sets a qualified time stamp on the returned message, unlike ISDS, which
        // provides one with each message.
        THash h = new THash();
        h.setAlgorithm("SHA-256");
        h.setValue(sha256(dmDmXml(dm, true)));
        r.setDmHash(h);
        r.setDmDeliveryTime(m.deliveryTime);
        r.setDmAcceptanceTime(m.acceptanceTime);
        r.setDmMessageStatus(m.status);
        // This stub gives the size as the sum of the file lengths in bytes, whereas ISDS reports
        // the attachment size in kilobytes.
        long size = 0;
        for (TFilesArray.DmFile f : m.files.getDmFile()) {
            size += f.getDmEncodedContent().length;
        }
        r.setDmAttachmentSize(BigInteger.valueOf(size));
        return r;
    }

    /** The message with its files, as SignedMessageDownload returns it. */
    byte[] signedMessage(Message m) throws Exception {
        return sign(zfoXml("MessageDownloadResponse", "dmReturnedMessage", toReturned(m), true));
    }

    /** The delivery data of the message, without its files, as GetSignedDeliveryInfo returns it. */
    byte[] signedDeliveryInfo(Message m) throws Exception {
        return sign(zfoXml("GetDeliveryInfoResponse", "dmDelivery", toReturned(m), false));
    }

    private byte[] sign(String xml) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSigner(zfoKey, zfoCert, CMSSignedDataGenerator.DIGEST_SHA256);
        gen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(zfoCert)), "BC"));
        return gen.generate(new CMSProcessableByteArray(xml.getBytes(StandardCharsets.UTF_8)), true, "BC").getEncoded();
    }

    private static String zfoXml(String root, String inner, TReturnedMessage r, boolean withFiles) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        b.append("<q:").append(root).append(" xmlns:q=\"http://isds.jalmetec.cz/v20\" xmlns:p=\"http://isds.jalmetec.cz/v20\">\n");
        b.append("<q:").append(inner).append(">\n");
        b.append(dmDmXml(r.getDmDm(), withFiles));
        b.append("<q:dmHash algorithm=\"").append(r.getDmHash().getAlgorithm()).append("\">")
                .append(Base64.getEncoder().encodeToString(r.getDmHash().getValue())).append("</q:dmHash>\n");
        element(b, "q:dmDeliveryTime", r.getDmDeliveryTime());
        element(b, "q:dmAcceptanceTime", r.getDmAcceptanceTime());
        element(b, "q:dmMessageStatus", r.getDmMessageStatus());
        element(b, "q:dmAttachmentSize", r.getDmAttachmentSize());
        b.append("</q:").append(inner).append(">\n</q:").append(root).append(">\n");
        return b.toString();
    }

    private static String dmDmXml(TReturnedMessage.DmDm dm, boolean withFiles) {
        StringBuilder b = new StringBuilder("<p:dmDm>\n");
        element(b, "p:dmID", dm.getDmID());
        element(b, "p:dbIDSender", dm.getDbIDSender());
        element(b, "p:dmSender", dm.getDmSender());
        element(b, "p:dmSenderAddress", dm.getDmSenderAddress());
        element(b, "p:dmSenderType", dm.getDmSenderType());
        element(b, "p:dbIDRecipient", dm.getDbIDRecipient());
        element(b, "p:dmRecipient", dm.getDmRecipient());
        element(b, "p:dmRecipientAddress", dm.getDmRecipientAddress());
        element(b, "p:dmAnnotation", dm.getDmAnnotation());
        element(b, "p:dmPersonalDelivery", dm.isDmPersonalDelivery());
        element(b, "p:dmAllowSubstDelivery", dm.isDmAllowSubstDelivery());
        if (withFiles) {
            b.append("<p:dmFiles>\n");
            for (TFilesArray.DmFile f : dm.getDmFiles().getDmFile()) {
                b.append("<p:dmFile");
                attribute(b, "dmMimeType", f.getDmMimeType());
                attribute(b, "dmFileMetaType", f.getDmFileMetaType());
                attribute(b, "dmFileGuid", f.getDmFileGuid());
                attribute(b, "dmUpFileGuid", f.getDmUpFileGuid());
                attribute(b, "dmFileDescr", f.getDmFileDescr());
                attribute(b, "dmFormat", f.getDmFormat());
                b.append(">\n<p:dmEncodedContent>").append(Base64.getEncoder().encodeToString(f.getDmEncodedContent()))
                        .append("</p:dmEncodedContent>\n</p:dmFile>\n");
            }
            b.append("</p:dmFiles>\n");
        }
        return b.append("</p:dmDm>\n").toString();
    }

    private static void element(StringBuilder b, String name, Object value) {
        if (value != null) {
            String s = value instanceof XMLGregorianCalendar ? ((XMLGregorianCalendar) value).toXMLFormat() : value.toString();
            b.append('<').append(name).append('>').append(escape(s)).append("</").append(name).append(">\n");
        }
    }

    private static void attribute(StringBuilder b, String name, String value) {
        if (value != null) {
            b.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static String address(TDbOwnerInfo box) {
        return String.format("%s %s/%s, %s %s", box.getAdStreet(), box.getAdNumberInMunicipality(),
                box.getAdNumberInStreet(), box.getAdZipCode(), box.getAdCity());
    }

    /** The sender type codes that Messages.senderType2String reads: 10 OVM, 20 PO, 30 PFO, 40 FO. */
    private static Integer senderType(TDbType type) {
        String t = type.value();
        return t.startsWith("OVM") ? 10 : t.startsWith("PFO") ? 30 : t.startsWith("PO") ? 20 : 40;
    }
}
