/*
 * Stream copying and creation of temporary directories, either named after a job or with a
 * caller-chosen prefix and parent.
 */
package cz.aldano.commons.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

  private static final int buffer_size = 2048;

  /**
   * Copies in 2048-byte chunks until read returns -1; neither stream is flushed or closed, so the
   * caller keeps ownership of both.
   */
  public static void copyStreams(InputStream in, OutputStream out) throws IOException {

    byte[] buf = new byte[buffer_size];
    int count;

    while (-1 != (count = in.read(buf))) {

      out.write(buf, 0, count);
    }
  }

  /**
   * createTempFile reserves a unique name beginning docfix_job_42- for jobid 42; that file is then
   * deleted and recreated as a directory of the same name.
   */
  public static File createJobTempDir(Long jobid) throws IOException {

    File f = File.createTempFile(String.format("docfix_job_%d-", jobid), "");

    f.delete();

    f.mkdirs();

    return f;
  }

  /**
   * Same delete-then-mkdirs approach, using the caller's prefix and parent directory.
   */
  public static File createTempDir(String prefix, File parent) throws IOException {

    File f = File.createTempFile(prefix, "", parent);

    f.delete();

    f.mkdirs();

    return f;
  }
}
