/*
 * Indexes the documents of a spool by their start page, with a sorted list of start pages and a
 * map from start page to document. Documents are added one at a time or loaded from XML with JAXB.
 * The list gives the order for getDocuments, and the map serves page lookups, client-id lookups
 * and page totals. Serialization copies the map's documents into the generated XML root type, and
 * deserialization rebuilds both structures from it.
 */
package cz.aldano.commons.spool;

import cz.aldano.xml.schema.pdfspooldescriptor.DocFixDocument;
import cz.aldano.xml.schema.pdfspooldescriptor.PdfSpoolDescriptorXml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class PdfSpoolDescriptor {
    /**
     * Kept in ascending order after each add and holds the same start pages as the map's keys.
     */
    private LinkedList<Integer> pages;
    private HashMap<Integer, DocFixDocument> page2doc;

    public PdfSpoolDescriptor() {
      init();
    }

    private void init() {
      pages=new LinkedList();
      page2doc=new HashMap();
    }

    public void addDocument(DocFixDocument document) {
      // Start pages must be unique; a second document at a start page already used is rejected
      // before either structure changes.
      if (pages.contains(document.getStartPage())) throw new RuntimeException("Spool already contains document at specified page");
      pages.add(document.getStartPage());
      // Sorting after each add keeps the order: adding start pages 10 and then 1 leaves [1, 10].
      sort();
      page2doc.put(document.getStartPage(), document);
    }

    /**
     * Behaves exactly like addDocument.
     */
    public void int_addDocument(DocFixDocument document) {
      if (pages.contains(document.getStartPage())) throw new RuntimeException("Spool already contains document at specified page");
      pages.add(document.getStartPage());
      sort();
      page2doc.put(document.getStartPage(), document);
    }


    public void sort() {
      Collections.sort(pages);
    }


    public DocFixDocument getDocumentAtPage(int page) {
      // Matches only a start page: for a document starting at page 1 with 5 pages, asking for page
      // 3 returns null.
      if (!page2doc.containsKey(page)) return null;
      return page2doc.get(page);
    }

    public DocFixDocument getDocumentByClientDocID(Integer clientDocId) {
      // Linear scan with Objects.equals, so a null id matches a document whose id is null; when
      // several documents share an id, the one found first in map order is returned.
      for (DocFixDocument d : page2doc.values()) {
        if (Objects.equals(d.getClientDocId(), clientDocId)) {
          return d;
        }
      }
      return null;
    }

    public Integer getNumOfAllPagesInSpool() {
      // Adds up the page counts of all documents; an empty spool gives 0.
      Integer ret=0;
      for (DocFixDocument d : page2doc.values()) {
        ret+=d.getNumOfPages();        
      }
      return ret;
    }


    public LinkedList<DocFixDocument> getDocuments() {
      LinkedList<DocFixDocument> ret=new LinkedList();
      // Walks the start pages in ascending order, so the returned new list is in spool order while
      // the document objects themselves are shared.
      Collections.sort(pages);
      for (Integer page : pages) {
        ret.add(page2doc.get(page));
      }
      return ret;
    }

    public String serializeToString() throws JAXBException {
      StringWriter w=new StringWriter();
      serializeToWriter(w);
      return w.toString();
    }

    public void serializeToWriter(Writer out) throws JAXBException {
        PdfSpoolDescriptorXml xml = new PdfSpoolDescriptorXml();
        PdfSpoolDescriptorXml.Documents docs=new PdfSpoolDescriptorXml.Documents();
       
        // Documents are written in HashMap iteration order, which is not guaranteed to follow
        // start page order.
        for (DocFixDocument d : page2doc.values()) {
            docs.getDocumentList().add(d);            
        }

        xml.setDocuments(docs);

        // A JAXB context is built from the generated classes' package on each call.
        JAXBContext jaxbCtx = JAXBContext.newInstance(xml.getClass().getPackage().getName());
        Marshaller marshaller = jaxbCtx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(xml, out);
    }

    /**
     * Same output as serializeToWriter, but written as UTF-8 bytes to a stream.
     */
    public void serializeToOutputStream(OutputStream out) throws JAXBException {
        PdfSpoolDescriptorXml xml = new PdfSpoolDescriptorXml();
        PdfSpoolDescriptorXml.Documents docs=new PdfSpoolDescriptorXml.Documents();
       
        for (DocFixDocument d : page2doc.values()) {
            docs.getDocumentList().add(d);            
        }

        xml.setDocuments(docs);

        JAXBContext jaxbCtx = JAXBContext.newInstance(xml.getClass().getPackage().getName());
        Marshaller marshaller = jaxbCtx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(xml, out);
    }


    public static PdfSpoolDescriptor deserialize(String in) throws JAXBException {
      // Wrapping the string in a reader parses it as characters, so the encoding declared in the
      // XML is not used to decode it.
      return deserialize(new StringReader(in));
      }


    public static PdfSpoolDescriptor deserialize(InputStream in) throws JAXBException {
        PdfSpoolDescriptor ret=new PdfSpoolDescriptor();
        PdfSpoolDescriptorXml xml=new PdfSpoolDescriptorXml();
        JAXBContext jaxbCtx = JAXBContext.newInstance(xml.getClass().getPackage().getName());
        Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
        // The cast assumes the root element maps to PdfSpoolDescriptorXml, and any other root
        // throws ClassCastException.
        xml = (PdfSpoolDescriptorXml) unmarshaller.unmarshal(in);
    //zrebatkuju ziskane polozky
       
        for (DocFixDocument d : xml.getDocuments().getDocumentList()) {
            // Unlike addDocument, duplicate start pages are not rejected here: the later document
            // replaces the earlier one in the map, but the page shows up twice in the list, so
            // getDocuments returns that document twice.
            ret.pages.add( d.getStartPage());
            ret.page2doc.put(d.getStartPage(), d);            
        }
        
        Collections.sort(ret.pages);
        return ret;
    }

    /**
     * Same rebuild as the InputStream variant, used by the String overload.
     */
    public static PdfSpoolDescriptor deserialize(Reader in) throws JAXBException {
        PdfSpoolDescriptor ret=new PdfSpoolDescriptor();
        PdfSpoolDescriptorXml xml=new PdfSpoolDescriptorXml();
        JAXBContext jaxbCtx = JAXBContext.newInstance(xml.getClass().getPackage().getName());
        Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
        xml = (PdfSpoolDescriptorXml) unmarshaller.unmarshal(in);
    //zrebatkuju ziskane polozky
       
        for (DocFixDocument d : xml.getDocuments().getDocumentList()) {
            ret.pages.add( d.getStartPage());
            ret.page2doc.put(d.getStartPage(), d);
         
        }
        
        Collections.sort(ret.pages);

        return ret;
    }

}
