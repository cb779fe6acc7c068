/*
 * Lets JAXB find this package's bound classes through @XmlRegistry. Each method just returns a
 * fresh instance, including the nested Documents wrapper.
 */
package cz.aldano.xml.schema.pdfspooldescriptor;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public PdfSpoolDescriptorXml createPdfSpoolDescriptorXml() {
        return new PdfSpoolDescriptorXml();
    }

    public DocFixDocument createDocFixDocument() {
        return new DocFixDocument();
    }
    
    public PdfSpoolDescriptorXml.Documents createPdfSpoolDescriptorXmlDocuments() {
        return new PdfSpoolDescriptorXml.Documents();
    }

}
