/*
 * Builds indented XML text line by line in a StringBuilder; open and close must be called in
 * matching pairs because they raise and lower the shared indent level. For example open("a"),
 * add("b", 1), close("a") yields <a>, an indented <b>1</b> and </a>, each on its own line.
 */
package cz.aldano.commons.common;

public class XmlBuilder {

  StringBuilder b = new StringBuilder();

  /**
   * One indent level is two spaces.
   */
  final static String is = "  ";
  private int indent = 0;

  private void addIndent() {

    for (int i = 0; i < indent; i++) {
      b.append(is);
    }
  }

  /**
   * Writes the tag at the current depth, then deepens, so children sit one level further in.
   */
  public void open(String tag_name) {

    addIndent();
    b.append(String.format("<%s>\n", tag_name));
    indent += 1;
  }

  /**
   * Lowers the depth before writing so the closing tag lines up with its opening tag.
   */
  public void close(String tag_name) {

    indent -= 1;

    addIndent();
    b.append(String.format("</%s>\n", tag_name));
  }

  /**
   * A null value gives a self-closing tag; otherwise the value's string form is inserted verbatim
   * by String.format, without escaping.
   */
  public void add(String tag_name, Object value) {

    addIndent();

    if(value==null) {
      b.append(String.format("<%s/>\n", tag_name));
    } else {
      b.append(String.format("<%s>%s</%s>\n", tag_name, value, tag_name));
    }
  }

  /**
   * Appends the text as a raw line at the current depth, such as a prebuilt fragment.
   */
  public void add(String tag_name) {

    addIndent();
    b.append(String.format("%s\n", tag_name));
  }

  @Override
  public String toString() {

    return b.toString();
  }
}
