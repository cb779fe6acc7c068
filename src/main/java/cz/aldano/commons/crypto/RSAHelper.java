package cz.aldano.commons.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 *
 * Simple helper for operations with RSA cryptosystem.
 *
 * This class simplifies manipulation with RSA keys, loading and storing
 * and most important RSA based enencryption and decryption
 * 
 */
public class RSAHelper {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     *
     * Generate some RSA keypair using specified keysize.
     *
     * @param keysize
     * @return
     * @throws java.security.NoSuchAlgorithmException
     */
    public static KeyPair generateRSAPair(int keysize) throws NoSuchAlgorithmException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(keysize);
        return gen.generateKeyPair();
    }

    /**
     *
     * Convert public key to DER byte array
     *
     * @param public_key
     * @return
     */
    public static byte[] RSAPublic2ByteArray(PublicKey public_key) {
        return public_key.getEncoded();
    }

    /**
     *
     * Restore public key from byte array
     *
     * @param public_key_data
     * @return
     */
    public static PublicKey ByteArray2RSAPublic(byte[] public_key_data) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec pub_spec = new X509EncodedKeySpec(public_key_data);
        return kf.generatePublic(pub_spec);
    }

    /**
     *
     * Convert private key to DER byte array
     *
     * @param private_key
     * @return
     */
    public static byte[] RSAPrivate2ByteArray(PrivateKey private_key) {
        return private_key.getEncoded();
    }

    /**
     *
     * Restore private key from byte array
     *
     * @param private_key_data
     * @return
     */
    public static PrivateKey ByteArray2RSAPrivate(byte[] private_key_data) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec priv_spec = new PKCS8EncodedKeySpec(private_key_data);
        return kf.generatePrivate(priv_spec);
    }

    /**
     *
     * Restore private key from stream
     *
     * @param is InputStream.
     * @return
     */
    public static PrivateKey loadPrivateKey(InputStream is) throws IOException,NoSuchAlgorithmException, InvalidKeySpecException {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte buf[] = new byte[256];
        int bytes_read;
        while ( -1 != (bytes_read = is.read(buf)) ){
            bout.write(buf, 0, bytes_read);
        }

        return ByteArray2RSAPrivate(bout.toByteArray());
    }


    /**
     *
     * Restore public key from stream
     *
     * @param is InputStream.
     * @return
     */
    public static PublicKey loadPublicKey(InputStream is) throws IOException,NoSuchAlgorithmException, InvalidKeySpecException {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte buf[] = new byte[256];
        int bytes_read;
        while ( -1 != (bytes_read = is.read(buf)) ){
            bout.write(buf, 0, bytes_read);
        }

        return ByteArray2RSAPublic(bout.toByteArray());
    }

    /**
     *
     * Encrypt some bots of data with public key
     *
     * @param data
     * @param key
     * @return
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.NoSuchPaddingException
     * @throws java.security.InvalidKeyException
     * @throws java.io.IOException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     * @throws java.security.NoSuchProviderException
     */
    public static byte[] encryptData(byte[] data, PublicKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        Cipher c = Cipher.getInstance("RSA", "BC");
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(data);
    }

    /**
     *
     * Decrypt some bots of data with private key
     *
     * @param data
     * @param key
     * @return
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.NoSuchPaddingException
     * @throws java.security.InvalidKeyException
     * @throws java.io.IOException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     * @throws java.security.NoSuchProviderException
     */
    public static byte[] decryptData(byte[] data, PrivateKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        Cipher c = Cipher.getInstance("RSA", "BC");
        c.init(Cipher.DECRYPT_MODE, key);
        return c.doFinal(data);
    }
}
