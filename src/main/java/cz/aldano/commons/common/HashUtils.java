/*
 * Computes SHA-1 digests of files or byte arrays and passes the digest bytes to
 * HexDump.convertToHex for the returned text, and builds random strings of letters and digits. A
 * missing SHA-1 algorithm is logged and rethrown as RuntimeException.
 */
package cz.aldano.commons.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HashUtils {

  /**
   * Reads the file in 64 KiB blocks so large files are hashed without loading them whole;
   * try-with-resources closes the stream on every path.
   */
  public static String getSHA1(File f) throws FileNotFoundException, IOException {

    try (FileInputStream is = new FileInputStream(f)) {

      byte[] buf = new byte[65536];

      int count;

      MessageDigest md = MessageDigest.getInstance("SHA-1");

      while (-1 != (count = is.read(buf))) {

        md.update(buf, 0, count);
      }

      return HexDump.convertToHex(md.digest());

    } catch (NoSuchAlgorithmException ex) {

      Logger.getLogger(HashUtils.class.getName()).log(Level.SEVERE, null, ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Hashes the whole array in a single update call.
   */
  public static String getSHA1(byte[] data) {

    try {

      MessageDigest md = MessageDigest.getInstance("SHA-1");

      md.update(data, 0, data.length);

      return HexDump.convertToHex(md.digest());

    } catch (NoSuchAlgorithmException ex) {

      Logger.getLogger(HashUtils.class.getName()).log(Level.SEVERE, null, ex);

      throw new RuntimeException(ex);
    }

  }

  /**
   * Each character is drawn independently from the 62 letters and digits in base, using a new
   * java.util.Random per call; a length of 0 or less returns an empty string.
   */
  public static String getRandomString(int length) {

    String base = "0123456789qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM";

    StringBuffer b = new StringBuffer();

    Random r = new Random();

    int bl = base.length();

    for (int i = 0; i < length; i++) {

      b.append(base.charAt( r.nextInt(bl)));
    }

    return b.toString();
  }
}
