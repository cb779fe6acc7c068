package cz.aldano.commons.crypto;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

/**
 *
 * Simple S/MIME message Sender
 *
 * This class is used to create signed and encrypted messages to some peer.
 *
 */
public class SMIMESender {

    private PrivateKey sender_private_key;
    private X509Certificate sender_certificate;
    private X509Certificate receiver_certificate;

    private HashMap<String, MimeBodyPart> parts_to_send = new HashMap<String, MimeBodyPart>();

    /**
     * Create new SMIMESender. All certificates and private keys must be
     * usable for both RSA signing and RSA encryption.
     *
     * @param sender_private_key
     * @param sender_certificate
     * @param receiver_certificate
     */
    public SMIMESender(
            PrivateKey sender_private_key,
            X509Certificate sender_certificate,
            X509Certificate receiver_certificate
        ) {

            // Check content for errors
        if( sender_private_key == null || sender_certificate == null || receiver_certificate == null )
            throw new RuntimeException("NULL in constructor parameters! Some keys or certificates uninitialized!");

            this.sender_private_key = sender_private_key;
            this.sender_certificate = sender_certificate;
            this.receiver_certificate = receiver_certificate;
    }

    /**
     * <p>Create S/MIME message</p>
     *
     * Encrypt and sign message body, which contains payload, packed in
     * one more signed MimeMultipart. All parts registered with ::addString or
     * ::addFile are inluded in payload multipart.<br/>
     * <br/>
     * Payload multipart is signed, wrapped (as body_part) and encrypted. <br/>
     * <br/>
     *
     * @return
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.cert.CertStoreException
     * @throws org.bouncycastle.mail.smime.SMIMEException
     * @throws java.security.NoSuchProviderException
     * @throws javax.mail.MessagingException
     * @throws java.io.IOException
     */
    public MimeMessage createMessage() throws MessagingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, CertStoreException, SMIMEException, NoSuchProviderException, IOException {

        MimeMultipart multi = new MimeMultipart();

        for( String body_name : parts_to_send.keySet() ) {
            MimeBodyPart part = parts_to_send.get(body_name);
            multi.addBodyPart(part);
        }

        MimeBodyPart to_sign = new MimeBodyPart();
        to_sign.setContent(multi);

        //
        // Generate signed mime-multi part
        //
        SMIMESignedGenerator sign_gen = new SMIMESignedGenerator();
        
        // Do SHA-1 signing the message
        sign_gen.addSigner(this.sender_private_key, this.sender_certificate, SMIMESignedGenerator.DIGEST_SHA1);

        ArrayList<Certificate> lst = new ArrayList<Certificate>();
        lst.add(sender_certificate);

        CollectionCertStoreParameters csparams = new CollectionCertStoreParameters(lst);
        CertStore certStore;
        certStore = CertStore.getInstance("Collection", csparams);

        sign_gen.addCertificatesAndCRLs(certStore);

        // Do the multipart generation 
        MimeMultipart signed = sign_gen.generate(to_sign, "BC");

        MimeBodyPart signedPart = new MimeBodyPart();
        signedPart.setContent(signed);

        //
        // Encrypt the message using AES-256 standard.
        //
        SMIMEEnvelopedGenerator smime_gen = new SMIMEEnvelopedGenerator();
        smime_gen.addKeyTransRecipient(this.receiver_certificate);

        MimeBodyPart encrypted_and_signed = smime_gen.generate(
                signedPart, SMIMEEnvelopedGenerator.AES256_CBC, "BC");

        //
        // Prepare mime message:
        //
        Properties props = System.getProperties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage message = new MimeMessage(session);  
        message.setContent( encrypted_and_signed.getContent(), encrypted_and_signed.getContentType());
        message.saveChanges();

        return message;
    }

    /**
     * Add some string (text/plain) content to be included in encrypted payload
     *
     * @param name
     * @param value
     * @throws javax.mail.MessagingException
     */
    public void addString(String name, String value) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setText(value);
        part.setContentID(name);
        parts_to_send.put(name, part);
    }

    /*
     * Add file to be sent. File data are included in encrypted payload
     * 
     * @param name
     * @param file
     * @throws java.io.IOException
     * @throws javax.mail.MessagingException
     */
    public void addFile(String name, File file) throws IOException, MessagingException {

        MimeBodyPart part = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(file);
        fds.setFileTypeMap(new AllBinaryFileTypeMap());
        DataHandler dh = new DataHandler(fds);
        part.setDataHandler(dh);
        part.setContentID(name);
        parts_to_send.put(name, part);
    }
}
