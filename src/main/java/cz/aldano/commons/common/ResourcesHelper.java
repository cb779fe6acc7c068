/*
 * Locates classpath resources by trying several path spellings, then exposes a hit as a URL, an
 * input stream or a copy on disk. Every lookup goes through findResource, so the order of
 * candidates decides which resource wins when more than one matches.
 */
package cz.aldano.commons.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;

public class ResourcesHelper {

  /**
   * Combined with roots this gives six candidates per name: for a.txt they are tried as a.txt,
   * /a.txt, //a.txt, then META-INF/main/resources/a.txt with the same three leading forms.
   */
  private static final String[] prefixes = { "", "META-INF/main/resources/" };

  private static final String[] roots = {"", "/", "//"};

  private static Logger logger = Logger.getLogger(ResourcesHelper.class.getName());

  public static String findResource(String resource_name) {

    for(String prefix : prefixes) {

      for(String slash : roots) {

        // Without a leading slash Class.getResource resolves the name relative to this class's
        // package; with one, from the classpath root.
        String path = slash + prefix + resource_name;

        logger.finest("Finding resource " + path);

        if (null != ResourcesHelper.class.getResource(path)) {

          logger.finest("Found");

          return path;
        }

        logger.finest("Not found");
      }
    }

    // Null means no candidate resolved.
    return null;
  }

  /**
   * Returns null when findResource finds no path for resource_name.
   */
  public static URL getResourceUrl(String resource_name) {

    String s = findResource(resource_name);

    return s == null ? null : ResourcesHelper.class.getResource(s);
  }

  /**
   * The temp file is marked for deletion at JVM exit; if the resource is missing it stays empty
   * and is still returned.
   */
  public static File saveResource(String resource_name, String prefix, String suffix) throws FileNotFoundException, IOException {

    File f = File.createTempFile(prefix, suffix);

    f.deleteOnExit();

    saveResource(resource_name, f);

    return f;
  }

  /**
   * A missing resource returns silently without opening or creating output_file.
   */
  public static void saveResource(String resource_name, File output_file) throws FileNotFoundException, IOException {

    InputStream is = getResourceInputStream(resource_name);

    if (is == null) return;

    FileOutputStream os = new FileOutputStream(output_file);

    byte[] buf = new byte[1024];

    int count;

    // Copies in 1 KiB chunks until the end of the resource stream.
    while (-1 != (count = is.read(buf))) {

      os.write(buf, 0, count);
    }

    is.close();
    os.close();
  }

  /**
   * Returns null when no candidate path resolves; the caller must close the returned stream.
   */
  public static InputStream getResourceInputStream(String resource_name) {

    String s = findResource(resource_name);

    if (s != null)
      return ResourcesHelper.class.getResourceAsStream(s);
    else
      return null;
  }
}
