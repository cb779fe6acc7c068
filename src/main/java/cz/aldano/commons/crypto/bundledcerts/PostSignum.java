/*
 * Loads a bundled JKS keystore from a classpath resource once, at construction, and exposes three
 * certificates from it by alias. The same stream and password accessors from the interface let
 * this keystore also be passed to SSLHelper to serve as the JVM trust store.
 */
package cz.aldano.commons.crypto.bundledcerts;

import cz.aldano.commons.common.ResourcesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class PostSignum  implements BundledKeyStoreInterface {
    private final KeyStore ks;

    public PostSignum() {
      try {
        ks = KeyStore.getInstance("JKS");
        InputStream is = getJKSKeyStoreInputStream();
        String pw = getJKSKeyStorePassword();
        // The stream is closed once loading finishes, including when load throws.
        try (is) {
          ks.load(is, pw.toCharArray());
        }
      } catch (Exception ex) {
        // Every checked failure (unknown keystore type, wrong password, corrupt data, I/O) becomes
        // unchecked, so a constructed instance always holds a loaded keystore.
        throw new RuntimeException("Failed to initialize PostSignum bundled keystore.", ex);
      }
    }

    public X509Certificate getPostsignumQCARootCert() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
       // KeyStore.getCertificate returns null for an unknown alias, so each getter can return null
       // if the resource lacks that entry.
       return (X509Certificate) ks.getCertificate("postsignum_qca_root");
    }

    public X509Certificate getPostsignumQCASubCert() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        return (X509Certificate) ks.getCertificate("postsignum_qca_sub");
    }

    public X509Certificate getPostsignumVCASubCert() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        return (X509Certificate) ks.getCertificate("postsignum_vca_sub");
    }

    @Override
    public InputStream getJKSKeyStoreInputStream() {
        // Each call opens a fresh stream, and the caller owns it and must close it.
        return ResourcesHelper.getResourceInputStream("postsignum.jks");
    }

    @Override
    public String getJKSKeyStorePassword() {
        return "123456";
    }


}
