/*
 * Builds and sends plain or S/MIME-signed mail through JavaMail, using state gathered on an
 * instance: sender, SMTP host, recipients, attachments, extra headers and optional login. Both
 * send paths check that the setup is complete, build a multipart with one UTF-8 text part plus one
 * part per attachment, and pass it to sendMultipart, which opens a session and sends it through
 * Transport. The signed path first wraps that multipart in one body part and signs it with Bouncy
 * Castle. Nothing is cleared after a send, so recipients and attachments added to one instance
 * carry over to later sends.
 */
package cz.aldano.commons.mail;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

public class Mail {
    private boolean debug;
    private String from;
    /**
     * Every address here is sent as a TO recipient, and the list only grows.
     */
    private LinkedList<String> to = new LinkedList<>();
    private String smtp;
    private LinkedList<File> attachments = new LinkedList<>();
    /**
     * Extra headers, holding one value per header name, copied onto each outgoing message.
     */
    private HashMap<String, String> headers_hm = new HashMap();
    /**
     * Stays null unless setAuthentication is called, and then no SMTP login is used.
     */
    private SMTPAuthenticator auth = null;

    public Mail() {
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSmtpServer(String smtp) {
        this.smtp = smtp;
    }

    public void addRecipient(String to) {
        this.to.add(to);
    }

    public void addAttachment(File attachment) {
        attachments.add(attachment);
    }

    public void setHeader(String header_name, String header_value) {
        // The last value set for a name wins.
        this.headers_hm.remove(header_name);
        this.headers_hm.put(header_name, header_value);
    }

    public void setDebug(boolean debug) {
        this.debug=debug;
    }

    public void setAuthentication(String login, String password){
        auth=new SMTPAuthenticator(login, password);
    }

    public void sendSignedMail(String email_from, String[] email_to, String subject, String message_text, File[] attachments, String smtp_server_address, PrivateKey sender_private_key, X509Certificate sender_certificate)
            throws MessagingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, CertStoreException, SMIMEException, NoSuchProviderException {

        setFrom(email_from);
        // Appends to recipients already added rather than replacing them, and Arrays.asList throws
        // NullPointerException for a null array.
        this.to.addAll(Arrays.asList(email_to));
        setSmtpServer(smtp_server_address);
        // A null attachment array is allowed and adds nothing.
        if (attachments != null) {
            this.attachments.addAll(Arrays.asList(attachments));
        }
        checkInit();
        Multipart mp = createMultipart(message_text);

        // Security.addProvider does nothing if a provider with the same name is already installed,
        // so calling this on every send is harmless.
        Security.addProvider(new BouncyCastleProvider());
        SMIMESignedGenerator sign_gen = new SMIMESignedGenerator();
        // The signature uses a SHA-1 digest made with the sender's key.
        sign_gen.addSigner(sender_private_key, sender_certificate, SMIMESignedGenerator.DIGEST_SHA1);
        ArrayList<Certificate> lst = new ArrayList();
        lst.add(sender_certificate);

        // The sender certificate is put into the signature so recipients can check it without
        // fetching it.
        CollectionCertStoreParameters csparams = new CollectionCertStoreParameters(lst);
        CertStore certStore = CertStore.getInstance("Collection", csparams);
        sign_gen.addCertificatesAndCRLs(certStore);

        // The signer takes a single body part, so the whole text-and-attachments multipart is
        // wrapped into one.
        MimeBodyPart to_sign = new MimeBodyPart();
        to_sign.setContent(mp);

        // "BC" names the provider registered above; the result is a multipart/signed holding the
        // original content and a detached signature part.
        MimeMultipart signed = sign_gen.generate(to_sign, "BC");
        sendMultipart(subject, signed);

    }

    public void sendMail(String subject, String message_text) throws MessagingException {
        checkInit();
        Multipart mp = createMultipart(message_text);
        sendMultipart(subject, mp);
    }

    private void sendMultipart(String subject, Multipart mp) throws AddressException, MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtp);
        // With auth null, the session gets no authenticator and the server is not asked for a
        // login.
        if (auth != null) {
            props.put("mail.smtp.auth", "true");
        }

        Session session = Session.getInstance(props, auth);
        session.setDebug(debug);

        Message msg = new MimeMessage(session);

        InternetAddress addressFrom = new InternetAddress(from);
        msg.setFrom(addressFrom);

        // Each address is parsed up front, so one malformed recipient throws AddressException
        // before anything is sent.
        InternetAddress[] addressTo = new InternetAddress[to.size()];

        for (int i = 0; i < to.size(); i++) {
            addressTo[i] = new InternetAddress(to.get(i));
        }
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setSentDate(new Date());

        for (String hn : headers_hm.keySet()) {
            msg.addHeader(hn, headers_hm.get(hn));
        }

        msg.setSubject(subject);
        msg.setContent(mp);
        Transport.send(msg);
    }

    private Multipart createMultipart(String message_text) throws MessagingException {
        ArrayList<MimeBodyPart> parts = new ArrayList();
        // create the message part
        MimeBodyPart text_part = new MimeBodyPart();

        //fill message
        text_part.setText(message_text, "utf-8");
        text_part.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
        parts.add(text_part);
        if (attachments != null) {
            // add any file attachments
            for (File f : attachments) {
                MimeBodyPart bp=new MimeBodyPart();
                // FileDataSource reads the file only when the content is written, so a missing
                // file fails during signing or sending, not here.
                FileDataSource fds = new FileDataSource(f);
                bp.setDataHandler(new DataHandler(fds));
                // Only the file's own name, without its directory, is given to the recipient.
                bp.setFileName(fds.getName());
                parts.add(bp);
            }
        }

        MimeMultipart mp = new MimeMultipart();
        for (MimeBodyPart p : parts) {
            mp.addBodyPart(p);
        }
        return mp;
    }

    private void checkInit() {
        // The recipient list is created with the object, so an empty list passes this check; only
        // a missing sender or host fails it.
        for (Object o : new Object[]{from, smtp, to}) {
            if (o == null) {
                throw new RuntimeException("Mail is not initialized completely yet.");
            }
        }
    }

    /**
     * Hands the fixed login and password to the session whenever the SMTP server asks for
     * authentication.
     */
    class SMTPAuthenticator extends javax.mail.Authenticator {
        private final String login;
        private final String password;

        public SMTPAuthenticator(String login, String password) {
            this.login=login;
            this.password=password;
        }
        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(login, password);
        }
    }

    /**
     * Sample run: sends one unsigned, unauthenticated message with debug output on.
     */
    public static void main(String[] args) throws Exception {
        Mail m=new Mail();
        m.setDebug(true);
        m.setFrom("user@mail.example");
        m.setSmtpServer("smtp.mail.example");
        m.addRecipient("user@mail.example");
        m.sendMail("aaa", "bbb");
    }

}
