/*
 * Builds a throwaway certificate authority once for the class and uses it to issue certificates
 * for S/MIME, PKCS#12 and RSA tests. makeCa registers the Bouncy Castle provider and creates a
 * self-signed CA; issue signs any subject key with any issuer key, which also lets a test build a
 * sub-CA chain. issue is also called from MailTest.
 */
package cz.aldano.commons.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoTest {

    /**
     * Static so that makeCa, run once before all tests, can fill them for every test.
     */
    static KeyPair caKeys;
    static X509Certificate ca;

    @BeforeClass
    public static void makeCa() throws Exception {
        // issue signs through the "BC" provider name, so this registration must come before the
        // first certificate.
        Security.addProvider(new BouncyCastleProvider());
        caKeys = RSAHelper.generateRSAPair(2048);
        ca = issue("CN=Test CA", caKeys.getPublic(), "CN=Test CA", caKeys.getPrivate(), true);
    }

    /** A certificate for subject's key, signed by the issuer's key. */
    public static X509Certificate issue(String subject, PublicKey key, String issuer, PrivateKey issuerKey, boolean isCa) throws Exception {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        // nanoTime gives each certificate a different serial within one run.
        g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        g.setIssuerDN(new X500Principal(issuer));
        g.setSubjectDN(new X500Principal(subject));
        // Valid from one day before now to one day after, 86400000 ms being 24 hours, so small
        // clock differences cannot fail the checks.
        g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        g.setPublicKey(key);
        g.setSignatureAlgorithm("SHA256WithRSA");
        // The basic constraints extension is marked critical and states whether the key may sign
        // other certificates.
        g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(isCa));
        return g.generate(issuerKey, "BC");
    }

    @Test
    public void smimeMessageComesBackDecryptedAndVerified() throws Exception {
        KeyPair senderKeys = RSAHelper.generateRSAPair(2048);
        X509Certificate sender = issue("CN=Sender", senderKeys.getPublic(), "CN=Test CA", caKeys.getPrivate(), false);
        KeyPair receiverKeys = RSAHelper.generateRSAPair(2048);
        X509Certificate receiver = issue("CN=Receiver", receiverKeys.getPublic(), "CN=Test CA", caKeys.getPrivate(), false);
        File data = File.createTempFile("smime", ".pdf");
        // The bytes include 0 and 0xff, so any text conversion of the attachment would show up as
        // a mismatch.
        Files.write(data.toPath(), new byte[]{0, 1, 2, (byte) 0xff});

        SMIMESender s = new SMIMESender(senderKeys.getPrivate(), sender, receiver);
        s.addString("note", "Příliš žluťoučký kůň");
        s.addFile("data", data);
        MimeMessage msg = s.createMessage();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        msg.writeTo(raw);

        // The receiver gets its own key and certificate, the expected sender's certificate and the
        // CA to check that certificate against.
        SMIMEReceiver r = new SMIMEReceiver(receiverKeys.getPrivate(), receiver, sender, ca);
        r.receiveMessage(raw.toByteArray());
        assertEquals("Příliš žluťoučký kůň", r.getString("note"));
        File back = File.createTempFile("smime", ".out");
        r.getFile("data", back);
        assertArrayEquals(new byte[]{0, 1, 2, (byte) 0xff}, Files.readAllBytes(back.toPath()));
        // A part name that was never added gives null rather than an exception.
        assertNull(r.getInputStream("missing"));

        // signed by someone else than the expected sender
        KeyPair otherKeys = RSAHelper.generateRSAPair(2048);
        X509Certificate other = issue("CN=Other", otherKeys.getPublic(), "CN=Test CA", caKeys.getPrivate(), false);
        // The forger's certificate comes from the same CA, so the rejection shows the receiver
        // checks the signer against the expected sender, not only the chain.
        SMIMESender forger = new SMIMESender(otherKeys.getPrivate(), other, receiver);
        forger.addString("note", "forged");
        raw.reset();
        forger.createMessage().writeTo(raw);
        try {
            r.receiveMessage(raw.toByteArray());
            fail("foreign signature accepted");
        } catch (InvalidSignatureException expected) {
        }

        // a sender certified by an intermediate CA is trusted through that CA
        KeyPair subKeys = RSAHelper.generateRSAPair(2048);
        X509Certificate sub = issue("CN=Sub CA", subKeys.getPublic(), "CN=Test CA", caKeys.getPrivate(), true);
        KeyPair clerkKeys = RSAHelper.generateRSAPair(2048);
        X509Certificate clerk = issue("CN=Clerk", clerkKeys.getPublic(), "CN=Sub CA", subKeys.getPrivate(), false);
        SMIMESender viaSub = new SMIMESender(clerkKeys.getPrivate(), clerk, receiver);
        viaSub.addString("note", "přes podřízenou CA");
        raw.reset();
        viaSub.createMessage().writeTo(raw);
        // Here the trusted certificate is the sub-CA, which issued the clerk's certificate.
        SMIMEReceiver r2 = new SMIMEReceiver(receiverKeys.getPrivate(), receiver, clerk, sub);
        r2.receiveMessage(raw.toByteArray());
        assertEquals("přes podřízenou CA", r2.getString("note"));
    }

    @Test
    public void pkcs12KeystoreFromPemKeyAndCertificates() throws Exception {
        KeyPair keys = RSAHelper.generateRSAPair(2048);
        X509Certificate cert = issue("CN=Client, O=Example", keys.getPublic(), "CN=Test CA", caKeys.getPrivate(), false);
        File dir = Files.createTempDirectory("p12").toFile();
        File pem = new File(dir, "key.pem");
        PEMWriter w = new PEMWriter(new FileWriter(pem));
        w.writeObject(keys.getPrivate());
        w.close();
        File certFile = new File(dir, "client.crt");
        // getEncoded gives DER, so the certificate files are binary while the key file is PEM
        // text.
        Files.write(certFile.toPath(), cert.getEncoded());
        File caFile = new File(dir, "ca.crt");
        Files.write(caFile.toPath(), ca.getEncoded());
        File p12 = new File(dir, "client.p12");

        // Takes the key from the PEM file, then the client certificate and the CA, all protected
        // with one password that also unlocks the key below.
        PKCS12SimpleKeyStore.createPKCS12Keystore(p12, pem, Arrays.asList(certFile, caFile), "heslo".toCharArray());

        PKCS12SimpleKeyStore ks = new PKCS12SimpleKeyStore(p12, "heslo");
        // Certificates are looked up by the alias "default" and a subject DN; an unknown DN gives
        // null.
        assertEquals(cert, ks.getCertificate("default", "CN=Client, O=Example"));
        assertEquals(ca, ks.getCertificate("default", "CN=Test CA"));
        assertNull(ks.getCertificate("default", "CN=Nobody"));
        assertArrayEquals(keys.getPrivate().getEncoded(), ks.getPrivateKey("default", "heslo").getEncoded());
    }

    @Test
    public void rsaKeysSurviveBytesAndStreamsAndDecryptWhatWasEncrypted() throws Exception {
        KeyPair keys = RSAHelper.generateRSAPair(1024);
        // Each key goes to bytes and back through the helper's own methods, and also through
        // getEncoded and the stream loaders, so both encodings are checked.
        PublicKey pub = RSAHelper.ByteArray2RSAPublic(RSAHelper.RSAPublic2ByteArray(keys.getPublic()));
        PrivateKey priv = RSAHelper.loadPrivateKey(new ByteArrayInputStream(RSAHelper.RSAPrivate2ByteArray(keys.getPrivate())));
        assertEquals(keys.getPublic(), RSAHelper.loadPublicKey(new ByteArrayInputStream(keys.getPublic().getEncoded())));
        assertEquals(keys.getPrivate(), RSAHelper.ByteArray2RSAPrivate(keys.getPrivate().getEncoded()));

        byte[] secret = "tajná zpráva".getBytes("UTF-8");
        byte[] encrypted = RSAHelper.encryptData(secret, pub);
        // The ciphertext must differ from the input, so an encrypt that changed nothing would fail
        // here.
        assertFalse(Arrays.equals(secret, encrypted));
        assertArrayEquals(secret, RSAHelper.decryptData(encrypted, priv));

        assertEquals(ca, X509Helper.loadCertificate(new ByteArrayInputStream(X509Helper.X509Certificate2DER(ca))));
    }
}
