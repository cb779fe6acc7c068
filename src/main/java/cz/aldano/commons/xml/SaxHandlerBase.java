package cz.aldano.commons.xml;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that tracks where in the document it is. While processStartElement and
 * processEndElement run, currentPath holds the qNames from the root down to the current element,
 * e.g. "/a/b/c", and elementAttributes holds that element's attributes.
 */
public abstract class SaxHandlerBase extends DefaultHandler {

  protected String currentPath = "";
  protected Attributes elementAttributes;

  private final LinkedList<Attributes> attributesStack = new LinkedList<Attributes>();
  private final LinkedList<StringBuilder> dataStack = new LinkedList<StringBuilder>();

  public abstract void processStartElement(String uri, String localName, String qName) throws SAXException;

  public abstract void processEndElement(String uri, String localName, String qName) throws SAXException;

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    currentPath = currentPath + "/" + qName;
    // the parser reuses its Attributes object, so a copy is kept for the end of the element
    elementAttributes = new AttributesImpl(attributes);
    attributesStack.push(elementAttributes);
    dataStack.push(new StringBuilder());
    processStartElement(uri, localName, qName);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    elementAttributes = attributesStack.peek();
    processEndElement(uri, localName, qName);

    attributesStack.pop();
    StringBuilder data = dataStack.pop();
    // the parent's text includes the text of its children
    if (!dataStack.isEmpty()) {
      dataStack.peek().append(data);
    }
    currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (!dataStack.isEmpty()) {
      dataStack.peek().append(ch, start, length);
    }
  }

  public boolean currentPathMatch(String path) {
    return currentPath.equals(path);
  }

  /**
   * Trimmed text of the current element, its children's text included; null when there is none.
   */
  public String getDataString() {
    if (dataStack.isEmpty()) {
      return null;
    }
    String s = dataStack.peek().toString().trim();
    return s.length() > 0 ? s : null;
  }

  public Integer getDataInteger() {
    String s = getDataString();
    return s == null ? null : Integer.valueOf(s);
  }
}
