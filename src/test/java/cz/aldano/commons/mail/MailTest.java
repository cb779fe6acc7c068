package cz.aldano.commons.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import cz.aldano.commons.crypto.CryptoTest;
import cz.aldano.commons.crypto.RSAHelper;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.mail.AuthenticationFailedException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Mail against a real SMTP server on port 25.
 */
public class MailTest {

    private GreenMail smtp;

    @Before
    public void start() {
        // A new server per test keeps one test's messages out of the other's received list.
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // This login and password are what setAuthentication must send to be accepted.
        smtp.setUser("sender@mail.example", "sender", "secret");
    }

    @After
    public void stop() {
        smtp.stop();
    }

    private static File attachment() throws Exception {
        File f = new File(Files.createTempDirectory("mail").toFile(), "příloha.txt");
        Files.write(f.toPath(), "obsah".getBytes("UTF-8"));
        return f;
    }

    @Test
    public void sendMailReachesBothRecipientsWithAttachmentThroughAuthentication() throws Exception {
        Mail m = new Mail();
        m.setFrom("sender@mail.example");
        m.setSmtpServer("localhost");
        m.addRecipient("a@mail.example");
        m.addRecipient("b@mail.example");
        m.addAttachment(attachment());
        m.setHeader("X-Test", "1");
        m.setAuthentication("sender", "secret");
        m.sendMail("Předmět", "Text zprávy");

        MimeMessage[] got = smtp.getReceivedMessages();
        // Two messages arrive, one per recipient, while each still lists both recipients.
        assertEquals(2, got.length);
        assertEquals("Předmět", got[0].getSubject());
        assertEquals("1", got[0].getHeader("X-Test")[0]);
        assertEquals(2, got[0].getAllRecipients().length);
        Multipart mp = (Multipart) got[0].getContent();
        assertEquals("Text zprávy", mp.getBodyPart(0).getContent());
        // The non-ASCII file name arrives MIME-encoded, so it is decoded before comparing.
        assertEquals("příloha.txt", javax.mail.internet.MimeUtility.decodeText(mp.getBodyPart(1).getFileName()));

        // The same Mail object with a wrong password; the server's refusal must surface as
        // AuthenticationFailedException.
        m.setAuthentication("sender", "wrong");
        try {
            m.sendMail("Předmět", "Text zprávy");
            fail("wrong SMTP password accepted");
        } catch (AuthenticationFailedException expected) {
        }
    }

    @Test
    public void signedMailCarriesItsCertificateAndVerifies() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPair keys = RSAHelper.generateRSAPair(2048);
        // Self-signed: subject and issuer are the same name and the sender's own key signs it.
        X509Certificate cert = CryptoTest.issue("CN=Sender", keys.getPublic(), "CN=Sender", keys.getPrivate(), false);

        // Arguments in order: sender, recipients, subject, text, attachments, server, signing key
        // and certificate.
        new Mail().sendSignedMail("sender@mail.example", new String[]{"a@mail.example"}, "Podepsáno", "Podepsaný text",
                new File[]{attachment()}, "localhost", keys.getPrivate(), cert);

        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("Podepsáno", got[0].getSubject());
        // Parses the multipart/signed body, finds the first signer's certificate among those
        // embedded in the message by its signer ID, and checks the signature against it.
        SMIMESigned signed = new SMIMESigned((MimeMultipart) got[0].getContent());
        SignerInformation signer = (SignerInformation) signed.getSignerInfos().getSigners().iterator().next();
        X509Certificate embedded = (X509Certificate) signed.getCertificatesAndCRLs("Collection", "BC")
                .getCertificates(signer.getSID()).iterator().next();
        assertEquals(cert, embedded);
        assertTrue(signer.verify(embedded, "BC"));
        Multipart content = (Multipart) signed.getContent().getContent();
        assertEquals("Podepsaný text", content.getBodyPart(0).getContent());
        // Two body parts: the text and the one attachment.
        assertEquals(2, content.getCount());
    }
}
