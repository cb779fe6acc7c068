package cz.aldano.commons.crypto;

import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.JDKX509CertificateFactory;

/**
 *
 * Simple helper for manipulation with X509 certificates
 *
 */
public class X509Helper {

    /**
     * Convert X509Certificate to DER byte array
     */
    public static byte[] X509Certificate2DER(X509Certificate cert) throws CertificateEncodingException {
        return cert.getEncoded();
    }

    /**
     * Load X509 certificate from InputStream
     *
     * @param in
     * @return
     * @throws java.security.cert.CertificateException
     */
    public static X509Certificate loadCertificate(InputStream in) throws CertificateException {
        JDKX509CertificateFactory f = new JDKX509CertificateFactory();
        return (X509Certificate)f.engineGenerateCertificate(in);
    }
}
