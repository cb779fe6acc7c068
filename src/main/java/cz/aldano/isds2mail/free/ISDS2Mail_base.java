/*
 * Downloads messages from an ISDS data box and delivers each one by SMTP mail, to an output
 * directory, or both, then records it in Database so later runs skip received messages already
 * recorded. doWork sets up process-wide security, then runs received, sent and receipt processing
 * in one transaction, followed by an optional summary mail. Every document goes through
 * processMessage, which mails it, stores it to disk and records it. storeToDisk appends a trimmed
 * copy to messagesDownloaded, the shared state the summary mail reads. Attachments are written as
 * temporary files under Config.tmpdir and deleted after use. Subclasses supply sent-message and
 * receipt processing and the license text.
 */
package cz.aldano.isds2mail.free;

import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.TRecord;
import cz.jalmetec.isds.TReturnedMessage;
import cz.aldano.commons.common.ResourcesHelper;
import cz.aldano.commons.crypto.bundledcerts.PostSignum;
import cz.aldano.commons.crypto.ssl.SSLHelper;
import cz.aldano.commons.mail.Mail;
import cz.aldano.isds2mail.free.Database.DocumentType;
import cz.aldano.isdsclient.ISDSClient;
import cz.aldano.isdsclient.ISDSLoginFailure;
import cz.aldano.isdsclient.ZfoException;
import cz.aldano.isdsclient.ZfoParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Security;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class ISDS2Mail_base {

    /**
     * Assigned by the subclass constructor; the base class never assigns it, and every logging
     * call here relies on that having happened.
     */
    protected Logger logger = null;
    /**
     * Filled only from storeToDisk, so documents that are only mailed and not stored to disk do
     * not appear in the summary mail. Nothing in this class clears it.
     */
    private ArrayList<TReturnedMessage> messagesDownloaded = new ArrayList<TReturnedMessage>();

    /**
     * Called inside the doWork transaction, after received messages and before receipts; an
     * exception here rolls back everything recorded so far in the run.
     */
    abstract protected void processSentMessages() throws ISDSLoginFailure, Exception;

    abstract protected void processReceipts() throws ISDSLoginFailure, Exception;

    abstract public String getLicenseMessage();

    public void doWork() throws Exception {
        // Security.addProvider returns -1 and changes nothing when the provider is already
        // installed, so calling doWork repeatedly does not register it twice.
        Security.addProvider(new BouncyCastleProvider());
        SSLHelper.registerSslKeystore(new PostSignum());

        // - open database
        // - process received messages
        // - process outgoing messages
        // - process delivery receipts
        // - send notification about downloaded messages
        // - close database

        Database.open();
        // All steps run inside one database transaction. Commit is reached only if every step and
        // the summary mail succeed; on an exception close rolls the transaction back.
        try {
            Database.begin();
            processReceivedMessages();
            processSentMessages();
            processReceipts();
            sendNotificationAboutDownloadedMessages();
            Database.commit();
        } finally {
            Database.close();
        }
    }

    /**
     * Separate from doWork: it touches no database and downloads nothing. It only counts the
     * records returned by getReceivedMessagesList and mails one summary.
     */
    public void notifyUnreadMessages() throws Exception {
        logger.info("Notifying for unread messages");
        ISDSClient client = ISDSClient.getInstance(Config.isds_username, Config.isds_password,
                Config.isds_keystore, Config.isds_keystore_password,
                Config.isds_environment, 1);
        List<TRecord> lst = client.getReceivedMessagesList();
        logger.info("There are " + lst.size() + " unread messages");
        // With an empty box, mail is sent only when reportEmptyBox is set.
        if (lst.size() > 0 || Config.reportEmptyBox) {
            String mail_subject = Messages.getYouHaveUnreadMessagesSubject(lst);
            String mail_message = Messages.getYouHaveUnreadMessagesBody(lst);

            Mail mail = new Mail();
            mail.setFrom(Config.mail_from);
            // recipients
            for (String to : Config.mail_to) {
                mail.addRecipient(to);
            }
            mail.setSmtpServer(Config.smtp_server);
            // A null or empty smtp_login means the mail is sent without SMTP authentication.
            if (Config.smtp_login != null && Config.smtp_login.length() > 0) {
                mail.setAuthentication(Config.smtp_login, Config.smtp_password);
            }
            mail.sendMail(mail_subject, mail_message);
            logger.info("Notification mail sent");
        }
    }

    /**
     * The list is fetched with one client, which is released before the loop starts. Each message
     * not yet in the database then gets its own client instance, released in finally even when
     * download or processing fails.
     */
    private void processReceivedMessages() throws ISDSLoginFailure, Exception {
        ISDSClient isds_client = ISDSClient.getInstance(Config.isds_username, Config.isds_password,
                Config.isds_keystore, Config.isds_keystore_password,
                Config.isds_environment, 1);
        List<TRecord> lst = isds_client.getReceivedMessagesList();
        isds_client.release();
        for (TRecord rec : lst) {
            if (Database.hasDownloadedReceivedMessage(rec.getDmID()) == false) {
                String message_id = rec.getDmID();
                logger.debug("Downloading message " + message_id);
                isds_client = ISDSClient.getInstance(Config.isds_username, Config.isds_password,
                        Config.isds_keystore, Config.isds_keystore_password,
                        Config.isds_environment, 1);
                try {
                    byte[] b = isds_client.getSignedMessage(message_id);
                    // The parse result is discarded; the call only makes bytes that are not a
                    // readable ZFO throw ZfoException before anything is mailed or stored. That
                    // exception ends the loop and rolls back the whole run.
                    ZfoParser.parseZfo(b);
                    processMessage(b, DocumentType.Received);
                } finally {
                    isds_client.release();
                }
            }
        }
    }

    /**
     * The database record is written last, so a failure while mailing or saving to disk leaves the
     * message unrecorded. Received documents are stored to disk when received_output_dir is set,
     * Sent and Receipt when sent_output_dir is.
     */
    protected void processMessage(byte[] zfo, DocumentType documentType) throws SQLException, FileNotFoundException,
            IOException, ZfoException, MessagingException {
        if(Config.sendByEmail) {
            sendByEmail(zfo, documentType);
        }
        // Example: a Receipt with sent_output_dir null skips the disk step but is still mailed (if
        // sendByEmail) and recorded. A Received document checks only received_output_dir.
        if((documentType.equals(DocumentType.Received) ? Config.received_output_dir : Config.sent_output_dir) != null) {
            storeToDisk(zfo, documentType);
        }
        if(documentType.equals(DocumentType.Receipt)) {
            Database.storeReceipt(zfo);
        } else {
            Database.storeZfoDocument(zfo, documentType);
        }
    }

    /**
     * Only Received and Receipt documents produce mail; a Sent document is parsed and nothing
     * more.
     */
    private void sendByEmail(byte[] zfo, DocumentType documentType) throws ZfoException, MessagingException,
            FileNotFoundException, IOException {
        TReturnedMessage msg = ZfoParser.parseZfo(zfo);
        if (documentType.equals(DocumentType.Received)) {
            // The returned list starts with the ZFO copy, followed by one file per attachment, so
            // the mail carries the signed original as well as the extracted files.
            ArrayList<File> attachments = parseZfoAndGetFiles(zfo, msg);
            logger.info("Sending message " + msg.getDmDm().getDmID());
            Mail mail = new Mail();
            mail.setFrom(Config.mail_from);
            // recipients
            for (String to : Config.mail_to) {
                mail.addRecipient(to);
            }
            mail.setSmtpServer(Config.smtp_server);
            if (Config.smtp_login != null) {
                if (Config.smtp_login.length() > 0) {
                    mail.setAuthentication(Config.smtp_login, Config.smtp_password);
                }
            }
            for (File f : attachments) {
                mail.addAttachment(f);
            }
            try {
                mail.sendMail(Messages.getReceivedMessageSubject(msg), Messages.getReceivedMessageBody(msg));
                logger.info("Message " + msg.getDmDm().getDmID() + " has been sent");
            } finally {
                // Temporary files, including the ZFO copy, are removed once the mail is sent or
                // has failed.
                for (File f : attachments) {
                    f.delete();
                }
            }
        } else if (documentType.equals(DocumentType.Receipt)) {
            logger.info("Sending receipt for " + msg.getDmDm().getDmID());
            Mail mail = new Mail();
            mail.setFrom(Config.mail_from);
            // recipients
            for (String to : Config.mail_to) {
                mail.addRecipient(to);
            }
            mail.setSmtpServer(Config.smtp_server);
            if (Config.smtp_login != null) {
                if (Config.smtp_login.length() > 0) {
                    mail.setAuthentication(Config.smtp_login, Config.smtp_password);
                }
            }
            // A receipt mail carries only the signed ZFO, written to tmpdir under a name built
            // from "receipt.zfo" and the message id, and deleted in finally.
            File f_zfo = new File(Config.tmpdir, Tools.getMessageFileName("receipt.zfo", msg.getDmDm().getDmID()));
            FileOutputStream os = new FileOutputStream(f_zfo);
            os.write(zfo);
            os.close();
            mail.addAttachment(f_zfo);
            try {
                mail.sendMail(Messages.getReceiptMessageSubject(msg), Messages.getReceiptMessageBody(msg));
                logger.info("Message " + msg.getDmDm().getDmID() + " has been sent");
            } finally {
                f_zfo.delete();
            }

        }
    }

    /**
     * Received and Sent documents are expanded into attachment files plus a text body. A Receipt
     * is written as its text body plus the raw ZFO.
     */
    private void storeToDisk(byte[] zfo, DocumentType documentType) throws ZfoException, FileNotFoundException, IOException {
        TReturnedMessage msg = ZfoParser.parseZfo(zfo);
        if (documentType.equals(DocumentType.Received) || documentType.equals(DocumentType.Sent)) {
            ArrayList<File> attachments = parseZfoAndGetFiles(zfo, msg);
            logger.info("Storing message " + msg.getDmDm().getDmID() + " to disk");
            File out_dir = getMessageDir(msg.getDmDm().getDmID(), documentType);
            for (File f : attachments) {
                // FileUtils.copyFileToDirectory creates out_dir when it does not exist, so this
                // branch needs no mkdirs.
                FileUtils.copyFileToDirectory(f, out_dir);
            }
            // FileWriter writes with the platform default charset.
            FileWriter w = new FileWriter(new File(out_dir, Tools.getMessageFileName("message.txt", msg.getDmDm().getDmID())));
            if(documentType.equals(DocumentType.Received)){
                w.write(Messages.getReceivedMessageBody(msg));
            } else if(documentType.equals(DocumentType.Sent)) {
                w.write(Messages.getSentMessageBody(msg));
            }
            w.close();
            logger.info("Message " + msg.getDmDm().getDmID() + " has been saved to disk");

            // Queued only after every file is written, so a failure above leaves the message out
            // of the summary.
            queueForDownloadNotification(msg);
            for (File f : attachments) {
                f.delete();
            }
        } else if (documentType.equals(DocumentType.Receipt)) {
            logger.info("Storing receipt for " + msg.getDmDm().getDmID() + " to disk");
            File out_dir = getMessageDir(msg.getDmDm().getDmID(), documentType);
            // Needed here because the receipt files are written directly with streams; nothing
            // else creates the directory.
            out_dir.mkdirs();
            FileWriter w = new FileWriter(new File(out_dir, Tools.getMessageFileName("receipt.txt", msg.getDmDm().getDmID())));
            w.write(Messages.getReceiptMessageBody(msg));
            w.close();
            FileOutputStream os = new FileOutputStream(new File(out_dir, Tools.getMessageFileName("receipt.zfo", msg.getDmDm().getDmID())));
            os.write(zfo);
            os.close();
            logger.info("Receipt for " + msg.getDmDm().getDmID() + " has been saved to disk");
            queueForDownloadNotification(msg);
        }
    }

    /**
     * Queues a trimmed copy for the summary mail. The copy carries no dmFiles, so attachment
     * content is not held for the rest of the run.
     */
    private void queueForDownloadNotification(TReturnedMessage msg) {
        // Only the fields set below are copied; the message body used for the summary must not
        // need anything else.
        TReturnedMessage copy = new TReturnedMessage();
        // copy only the fields needed for the notification
        copy.setDmAcceptanceTime(msg.getDmAcceptanceTime());
        copy.setDmDeliveryTime(msg.getDmDeliveryTime());
        TReturnedMessage.DmDm dm = new TReturnedMessage.DmDm();
        dm.setDmID(msg.getDmDm().getDmID());
        dm.setDmPersonalDelivery(msg.getDmDm().isDmPersonalDelivery());
        dm.setDmAllowSubstDelivery(msg.getDmDm().isDmAllowSubstDelivery());
        dm.setDmSender(msg.getDmDm().getDmSender());
        dm.setDmSenderAddress(msg.getDmDm().getDmSenderAddress());
        dm.setDmAnnotation(msg.getDmDm().getDmAnnotation());
        copy.setDmDm(dm);

        messagesDownloaded.add(copy);
    }

    /**
     * Runs inside the transaction before commit, so a failed summary mail rolls back the whole
     * run. When enabled, it is sent even when nothing was stored, with a count of 0.
     */
    private void sendNotificationAboutDownloadedMessages() throws MessagingException {
        // do we want to notify
        if(Config.notifyAfterDownload == false) {
            return;
        }

        Mail mail = new Mail();
        mail.setFrom(Config.mail_from);
        // recipients
        for (String to : Config.mail_to) {
            mail.addRecipient(to);
        }
        mail.setSmtpServer(Config.smtp_server);
        if (Config.smtp_login != null) {
            if (Config.smtp_login.length() > 0) {
                mail.setAuthentication(Config.smtp_login, Config.smtp_password);
            }
        }

        mail.sendMail(Messages.getYouHaveSavedMessagesOnDiscSubject(messagesDownloaded.size()),
                Messages.getYouHaveSavedMessagesOnDiscBody(messagesDownloaded));
    }

    /**
     * The raw ZFO is written first and the attachments follow in dmFile order. For a message with
     * two attachments the list holds three files. Only the attachment names pass through the
     * getTmpFile path check. Each attachment's content bytes are written as returned, with no
     * decoding here.
     */
    private ArrayList<File> parseZfoAndGetFiles(byte[] zfo, TReturnedMessage msg) throws ZfoException, FileNotFoundException, IOException {
        ArrayList<File> ret = new ArrayList<File>();
        File f_zfo = new File(Config.tmpdir, Tools.getMessageFileName("message.zfo", msg.getDmDm().getDmID()));
        FileOutputStream os = new FileOutputStream(f_zfo);
        os.write(zfo);
        os.close();
        ret.add(f_zfo);

        for (TFilesArray.DmFile attachment : msg.getDmDm().getDmFiles().getDmFile()) {
            File tmp = getTmpFile(Tools.getMessageFileName(attachment.getDmFileDescr(), msg.getDmDm().getDmID()));
            os = new FileOutputStream(tmp);
            os.write(attachment.getDmEncodedContent());
            os.close();
            ret.add(tmp);
        }
        return ret;
    }

    /**
     * Rejects names that resolve outside tmpdir. Example: with tmpdir /tmp/x, a name resolving to
     * ../a.pdf has canonical path /tmp/a.pdf, which does not start with /tmp/x/, so IOException is
     * thrown. The separator is appended so that /tmp/xy/a.pdf is not taken as inside /tmp/x.
     */
    private File getTmpFile(String name) throws IOException {
        String basePath = new File(Config.tmpdir, "").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File f = new File(Config.tmpdir, name);
        if (!f.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid attachment file name: " + name);
        }
        return f;
    }

    /**
     * Receipts share sent_output_dir and the per-message folder. A receipt for message 123
     * therefore lands in the same folder as a stored sent message 123.
     */
    private File getMessageDir(String msg_id, DocumentType documentType) {
        if (documentType.equals(DocumentType.Received)) {
            return new File(Config.received_output_dir, msg_id);
        } else if (documentType.equals(DocumentType.Sent) || documentType.equals(DocumentType.Receipt)) {
            return new File(Config.sent_output_dir, msg_id);
        }
        // Reached only for a DocumentType other than Received, Sent and Receipt.
        throw new RuntimeException("Unhandled document type");
    }

    /**
     * Reads a classpath resource into a String using IOUtils.toString, which applies the platform
     * default charset. A read failure becomes an unchecked RuntimeException.
     */
    public String getLicenseMessage(String filename) {
        try {
            return IOUtils.toString(ResourcesHelper.getResourceInputStream(filename));
        } catch (IOException ex) {
            throw new RuntimeException("Can't read license file.", ex);
        }
    }

}
