package cz.aldano.commons.crypto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.mail.smime.SMIMEEnvelopedParser;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMEUtil;

/**
 *
 * Message receiver for simple S/MIME protocol. 
 * 
 */
public class SMIMEReceiver {

    private static final int BUFFER_SIZE = 4096;

    private PrivateKey receiver_private_key;
    private X509Certificate receiver_certificate;
    private X509Certificate sender_certificate;
    private X509Certificate ca_certificate;

    HashMap<String, MimeBodyPart> received_bodies = new HashMap<String, MimeBodyPart>();

    /**
     *
     * This class receives S/MIME message from some client.
     *
     * @param receiver_private_key - receiver private key
     * @param receiver_certificate - receiver public key certificate
     * @param sender_certificate - sender public key certificate
     * @param ca_certificate - certificate of ca for both certificates
     */
    public SMIMEReceiver(
            PrivateKey receiver_private_key, 
            X509Certificate receiver_certificate, 
            X509Certificate sender_certificate, 
            X509Certificate ca_certificate
        ) {

            // Check content for errors
            for(Object o : new Object[]{receiver_certificate, receiver_private_key, sender_certificate}) {
                if( o == null )
                    throw new RuntimeException("Constructor parameter NULL");
            }

            this.receiver_private_key = receiver_private_key;
            this.receiver_certificate = receiver_certificate;
            this.sender_certificate = sender_certificate;
            this.ca_certificate = ca_certificate;
    }

    /**
     *
     * Pick message from byte array input.
     *
     * @param msg raw MIME message
     * @throws java.io.IOException
     * @throws javax.mail.MessagingException
     * @throws org.bouncycastle.cms.CMSException
     * @throws org.bouncycastle.mail.smime.SMIMEException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.NoSuchAlgorithmException
     * @throws cz.aldano.commons.crypto.InvalidSignatureException
     * @throws java.security.cert.CertificateExpiredException
     * @throws java.security.cert.CertificateNotYetValidException
     */
    public void receiveMessage(byte[] msg) throws IOException, MessagingException, CMSException, NoSuchProviderException, SMIMEException, NoSuchAlgorithmException, InvalidSignatureException, CertificateExpiredException, CertificateNotYetValidException {
        receiveMessage(new ByteArrayInputStream(msg));
    }

    /**
     *
     * Receive message from some stream.
     *
     * @param is
     * @throws java.io.IOException
     * @throws javax.mail.MessagingException
     * @throws org.bouncycastle.cms.CMSException
     * @throws org.bouncycastle.mail.smime.SMIMEException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.NoSuchAlgorithmException
     * @throws cz.aldano.commons.crypto.InvalidSignatureException
     * @throws java.security.cert.CertificateExpiredException
     * @throws java.security.cert.CertificateNotYetValidException
     */
    public void receiveMessage(InputStream is) throws IOException, MessagingException, CMSException, NoSuchProviderException, SMIMEException, NoSuchAlgorithmException, InvalidSignatureException, CertificateExpiredException, CertificateNotYetValidException {
        Properties recv_props = System.getProperties();
        Session recv_session = Session.getDefaultInstance(recv_props);
        MimeMessage mime = new MimeMessage(recv_session, is);
        receiveMessage(mime);
    }

 
    /**
     * Decrypt and verify signatures from MimeMessage
     * @param msg
     * @throws java.io.IOException
     * @throws javax.mail.MessagingException
     * @throws org.bouncycastle.cms.CMSException
     * @throws org.bouncycastle.mail.smime.SMIMEException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.NoSuchAlgorithmException
     * @throws cz.aldano.commons.crypto.InvalidSignatureException
     * @throws java.security.cert.CertificateExpiredException
     * @throws java.security.cert.CertificateNotYetValidException
     */
    public void receiveMessage(MimeMessage msg) throws IOException, MessagingException, CMSException, NoSuchProviderException, SMIMEException, NoSuchAlgorithmException, InvalidSignatureException, CertificateExpiredException, CertificateNotYetValidException {        

        SMIMEEnvelopedParser smime = new SMIMEEnvelopedParser(msg);
        RecipientId recId = new RecipientId();

        recId.setSerialNumber(receiver_certificate.getSerialNumber());
        recId.setIssuer(receiver_certificate.getIssuerX500Principal().getEncoded());

        RecipientInformationStore   recipients = smime.getRecipientInfos();
        RecipientInformation        recipient = recipients.get(recId);

        CMSTypedStream              stream1 = recipient.getContentStream(receiver_private_key, "BC");

        MimeBodyPart              res = SMIMEUtil.toMimeBodyPart(stream1);
        
        if (res.getContent() instanceof MimeMultipart ) {

            //
            // Check singature on multipart:
            //
            MimeMultipart multi = (MimeMultipart)res.getContent();

            //
            // Verify signatures...
            //
            SMIMESigned     signed = new SMIMESigned(multi);

            signed.getCertificatesAndCRLs("Collection", "BC");
            SignerInformationStore          signers = signed.getSignerInfos();

            Iterator        it = signers.getSigners().iterator();
            
            if (!it.hasNext()) {
                throw new InvalidSignatureException("Message not signed");
            }

            while (it.hasNext()) {
                SignerInformation   signer = (SignerInformation)it.next();

                if( signer == null ) {
                    throw new InvalidSignatureException("Message not signed");
                }

                if( !signer.verify(sender_certificate, "BC") )
                    throw new InvalidSignatureException("Wrong signature");
                
                SignerId sid = signer.getSID();
                if( !sid.getIssuer().getName().equals(ca_certificate.getSubjectX500Principal().getName())) {
                    throw new InvalidSignatureException("Untrusted signature");
                }
                if( !sid.getSerialNumber().equals( sender_certificate.getSerialNumber()) ) {
                    throw new InvalidSignatureException("Data not signed by specified sender certificate.");
                }
            }

            //
            // Load content items from first multi - it is basically first message:
            //
            MimeMultipart payload_multi = (MimeMultipart)multi.getBodyPart(0).getContent();
            for( int i=0; i<payload_multi.getCount(); i++ ) {
                MimeBodyPart body = (MimeBodyPart)payload_multi.getBodyPart(i);
                received_bodies.put(body.getContentID(), body);
                Logger.getLogger(SMIMEReceiver.class).debug("Found body: "+body.getContentID());
            }
        } else {
            throw new InvalidSignatureException("Message not signed");
        }
    }

    /**
     * @return return received string from string part.
     *
     * @throws javax.mail.MessagingException
     * @throws java.io.IOException
     */
    public String getString(String name) throws MessagingException, IOException  {
        return (String) received_bodies.get(name).getContent();
    }

    /**
     * 
     * @param name
     * @return stream of the named part, or null if there is no such part
     * @throws java.io.IOException
     * @throws javax.mail.MessagingException
     */
    public InputStream getInputStream(String name) throws IOException, MessagingException {
        if( !received_bodies.containsKey(name) )
            return null;

        return received_bodies.get(name).getInputStream();
    }

    /**
     * Save received file from InputStream
     *
     * @param name
     * @param saveTo
     * @throws java.io.IOException
     * @throws javax.mail.MessagingException
     */
    public void getFile(String name, File saveTo) throws IOException, MessagingException {
        InputStream is = getInputStream(name);
        if( is == null )
            throw new MessagingException("No such file-field ("+name+")");
        
        try (is; FileOutputStream fout =  new FileOutputStream(saveTo)) {
            BufferedOutputStream out = new BufferedOutputStream(fout);
            byte[] buf = new byte[BUFFER_SIZE];
            int bytes_read;
            while( -1 != (bytes_read=is.read(buf)) ) {
                out.write(buf, 0, bytes_read);
            }

            out.close();
        }
    }

}
