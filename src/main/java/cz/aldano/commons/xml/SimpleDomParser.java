package cz.aldano.commons.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses a whole XML document into DOM and reads values from it by XPath.
 */
public class SimpleDomParser {

  private final Document doc;

  public SimpleDomParser(InputStream in) throws ParserConfigurationException, SAXException, IOException {
    doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
  }

  /**
   * Text of the first node the expression selects; an empty string when it selects none.
   */
  public String getXpathString(String xpath) throws XPathExpressionException {
    return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
  }
}
