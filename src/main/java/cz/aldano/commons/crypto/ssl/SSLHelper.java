/*
 * Makes a JKS keystore the JVM-wide default SSL trust store by setting system properties. The
 * overloads chain: a bundled keystore gives a stream, the stream is copied into a temporary file,
 * and that file's absolute path and the password are set as properties.
 */
package cz.aldano.commons.crypto.ssl;

import cz.aldano.commons.crypto.bundledcerts.BundledKeyStoreInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SSLHelper {

  public static void registerSslKeystore(BundledKeyStoreInterface k) throws IOException {
    // The bundled stream is closed after its bytes are copied to the temp file.
    try (InputStream jks = k.getJKSKeyStoreInputStream()) {
      registerSslKeystore(jks, k.getJKSKeyStorePassword());
    }
  }

  public static void registerSslKeystore(InputStream jks, String password) throws IOException {
    // The trust store properties need a file path, so the stream is written to a temp file, which
    // must exist as long as the JVM runs and is deleted when the JVM exits.
    File tmp = File.createTempFile("temp", ".jks");
    tmp.deleteOnExit();
    FileOutputStream fout = new FileOutputStream(tmp);
    byte[] buf = new byte[512];
    int count;
    while (-1 != (count = jks.read(buf))) {
      fout.write(buf, 0, count);
    }
    fout.close();
    //nastavim do konfigurace!
    registerSslKeystore(tmp, password);
  }

  public static void registerSslKeystore(File jks, String password) {
    // These properties are global to the process and are read by JSSE when the default SSL context
    // is created, so they take effect only for contexts built after this call.
    System.setProperty("javax.net.ssl.trustStore", jks.getAbsolutePath()); //cesta ke keystore s certifikatem serveru
    System.setProperty("javax.net.ssl.trustStorePassword", password); //heslo s jakym je keystore zabalen
  }

}
