/*
 * Root of the descriptor XML: a pdf_spool_descriptor_xml element that wraps one documents element,
 * which in turn repeats document_list once per DocFixDocument entry.
 */
package cz.aldano.xml.schema.pdfspooldescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "documents",})
@XmlRootElement(name = "pdf_spool_descriptor_xml")
public class PdfSpoolDescriptorXml {

    // required marks the element as mandatory in the schema, but nothing here stops the field from
    // being null.
    @XmlElement(required = true)
    protected Documents documents;

    public Documents getDocuments() {
        return documents;
    }

    public void setDocuments(Documents value) {
        this.documents = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "documentList",})
    public static class Documents {

        @XmlElement(name = "document_list")
        protected List<DocFixDocument> documentList;

        // Creates the list on the first call and returns the live list. Callers add entries
        // through it, since there is no setter.
        public List<DocFixDocument> getDocumentList() {
            if (null == documentList) {
                this.documentList = new ArrayList<>();
            }
            return this.documentList;
        }

    }

}
