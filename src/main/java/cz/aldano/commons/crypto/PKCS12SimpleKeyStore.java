package cz.aldano.commons.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;

/**
 *
 * Simple keystore with PKCS12 support
 *
 * Moreless only loader and store for keys and certificates from filesystem.
 * 
 */
public class PKCS12SimpleKeyStore {

    /**
     *
     * Loaded KeyStore
     */
    private KeyStore ks;

    /**
     *
     * Create instance and load Keystore for some filename and password
     */
    public PKCS12SimpleKeyStore(File keyStoreFile, String password) throws KeyStoreException, NoSuchProviderException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        load(keyStoreFile, password);
    }

    /**
     *
     * Create instance and load Keystore for some filename and password
     */
    public PKCS12SimpleKeyStore(String keyStoreFile, String password) throws KeyStoreException, NoSuchProviderException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        load(new File(keyStoreFile), password);
    }

    /**
     *
     * Create instance and do not load Keystore 
     */
    public PKCS12SimpleKeyStore() {
    }

    /**
     *
     * Load keystore file from filesystem
     */
    public void load(File keyStoreFile, String password) throws KeyStoreException, NoSuchProviderException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        this.ks = KeyStore.getInstance("PKCS12", "BC");
        try (FileInputStream is = new FileInputStream(keyStoreFile)) {
            this.ks.load(is, password.toCharArray());
        }
        
        if( Logger.getLogger(PKCS12SimpleKeyStore.class).isDebugEnabled() ) {
            Logger.getLogger(PKCS12SimpleKeyStore.class).debug("Loaded keystore "+keyStoreFile);

            // Print keystore loaded certificate list...
            Enumeration<String> aliases = ks.aliases();
            while(aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Logger.getLogger(PKCS12SimpleKeyStore.class).debug(" Alias: "+alias);
                Certificate[] chain = ks.getCertificateChain(alias);
                // a trusted certificate entry has no chain
                if( chain == null )
                    continue;
                for( Certificate entry : chain ) {
                    Logger.getLogger(PKCS12SimpleKeyStore.class).debug("   Certificate: "+ ((X509Certificate)entry).getSubjectDN().getName());
                }
                
            }
        }
    }

    /**
     *
     * Load keystore file from filesystem
     */
    public void load(String keyStoreFile, String password) throws KeyStoreException, NoSuchProviderException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        load(new File(keyStoreFile), password);
    }

    /**
     *
     * Search through keystore to find one spec certificate.
     */
    public X509Certificate getCertificate(String chain_alias, String cert_dn) throws KeyStoreException {
        X509Principal p = new X509Principal(cert_dn);

        Certificate[] chain = ks.getCertificateChain(chain_alias);
        if( chain == null )
            return null;
        // Search certificate chain:
        for( Certificate entry : chain ) {
            X509Certificate c = (X509Certificate)entry;
            X509Principal princ = (X509Principal)c.getSubjectDN();
            if( p.equals(princ) )
                return c;
        }

        return null;
    }

    /**
     *
     * Load private key with spec alias
     */
    public PrivateKey getPrivateKey(String alias, String password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        return (PrivateKey)ks.getKey(alias, password.toCharArray());
    }


    public KeyStore getKeyStore() {
        return this.ks;
    }

    /**
     *
     * @param keystorefile - new keystore file to be crerated
     * @param private_key - file with PEM private key
     * @param certificates - X509 DNER certificates in files,
     *   first certifies private key, rest in chain
     * @param password
     * @throws java.lang.Exception
     */
    public static void createPKCS12Keystore(File keystorefile, File private_key, List<File> certificates, char[] password) throws Exception {
        String default_alias = "default";

        Security.addProvider(new BouncyCastleProvider());
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(null, null);

        PEMReader client_key_reader = new PEMReader(new FileReader(private_key), new StringPasswordFinder(password));
        KeyPair client_key_pair;
        try (client_key_reader) {
            client_key_pair = (KeyPair)client_key_reader.readObject();
        }
        PrivateKey client_private_key = client_key_pair.getPrivate();
        ArrayList<Certificate> chain = new ArrayList<Certificate>();
        for(File certf : certificates) {
            FileInputStream crt_is = new FileInputStream(certf);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate[] ch = new Certificate[ 0 ];
            try (crt_is) {
                ch = certificateFactory.generateCertificates(crt_is).toArray(ch);
            }
            for( Certificate c : ch )
                chain.add(c);
        }

        ks.setKeyEntry(default_alias, client_private_key, password, chain.toArray(new Certificate[0]));
        FileOutputStream ks_os = new FileOutputStream(keystorefile);
        ks.store(ks_os, password);
        ks_os.close();
    }
}
