/*
 * Holds one document entry of the PDF spool descriptor as a JAXB-bound bean, mapped field by field
 * onto snake_case XML elements. Marshalling and unmarshalling read and write the fields directly,
 * not through the accessors, and emit the elements in the propOrder sequence. Every accessor is a
 * plain get or set with no checks.
 */
package cz.aldano.xml.schema.pdfspooldescriptor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, the XML names come only from the annotations, so renaming a field changes
 * nothing in the XML. propOrder must list every bound field name exactly, or building the JAXB
 * context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocFixDocument", propOrder = {
    "startPage",
    "numOfPages",
    "deliveryProviderCode",
    "colorSchemeCode",
    "deliveryTypeCode",
    "addrFrom",
    "addrTo",
    "zipTo",
    "price",
    "portalDocId",
    "clientDocId",
    "customData"
})
public class DocFixDocument {

    // This field is a primitive, so it is always written (0 if never set) and reads as 0 when the
    // element is absent. The other fields are wrappers, and a null in any of them leaves that
    // element out.
    @XmlElement(name = "start_page")
    protected int startPage;
    @XmlElement(name = "num_of_pages")
    protected Integer numOfPages;
    @XmlElement(name = "delivery_provider_code")
    protected Integer deliveryProviderCode;
    @XmlElement(name = "color_scheme_code")
    protected Integer colorSchemeCode;
    @XmlElement(name = "delivery_type_code")
    protected Integer deliveryTypeCode;
    @XmlElement(name = "addr_from")
    protected String addrFrom;
    @XmlElement(name = "addr_to")
    protected String addrTo;
    @XmlElement(name = "zip_to")
    protected Integer zipTo;
    // No name is given here, so the element takes the field name, price.
    protected Float price;
    // The default is declared to the binding only, so a new instance still holds null here until
    // it is set or unmarshalled.
    @XmlElement(name = "portal_doc_id", defaultValue = "0")
    protected Long portalDocId;
    @XmlElement(name = "client_doc_id", defaultValue = "0")
    protected Integer clientDocId;
    @XmlElement(name = "custom_data")
    protected String customData;

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int value) {
        this.startPage = value;
    }

    public Integer getNumOfPages() {
        return numOfPages;
    }

    public void setNumOfPages(Integer value) {
        this.numOfPages = value;
    }

    public Integer getDeliveryProviderCode() {
        return deliveryProviderCode;
    }

    public void setDeliveryProviderCode(Integer value) {
        this.deliveryProviderCode = value;
    }
    
    public Integer getColorSchemeCode() {
        return colorSchemeCode;
    }

    public void setColorSchemeCode(Integer value) {
        this.colorSchemeCode = value;
    }

    public Integer getDeliveryTypeCode() {
        return deliveryTypeCode;
    }

    public void setDeliveryTypeCode(Integer value) {
        this.deliveryTypeCode = value;
    }

    public String getAddrFrom() {
        return addrFrom;
    }

    public void setAddrFrom(String value) {
        this.addrFrom = value;
    }

    public String getAddrTo() {
        return addrTo;
    }

    public void setAddrTo(String value) {
        this.addrTo = value;
    }

    public Integer getZipTo() {
        return zipTo;
    }

    public void setZipTo(Integer value) {
        this.zipTo = value;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float value) {
        this.price = value;
    }

    public Long getPortalDocId() {
        return portalDocId;
    }

    public void setPortalDocId(Long value) {
        this.portalDocId = value;
    }

    public Integer getClientDocId() {
        return clientDocId;
    }

    public void setClientDocId(Integer value) {
        this.clientDocId = value;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String value) {
        this.customData = value;
    }

}
