/*
 * Declares the three remote operations of the supplementary data box port as a JAX-WS service
 * endpoint interface, implemented by the proxy that
 * DataBoxSupplementary.getDataBoxSupplementaryPortType returns. Each operation uses the wrapped
 * document style, so its parameters map to child elements of the request wrapper class and its
 * outputs to those of the response wrapper class. Where an operation has one output, it is
 * returned directly. Where it has several, each output is delivered through an OUT Holder that the
 * caller supplies and reads after the call. All element names live in the same target namespace as
 * the port.
 */
package cz.jalmetec.isds;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * ObjectFactory is listed so JAXB can marshal and unmarshal the owner, status, user and
 * calendar-bearing wrapper types these operations exchange.
 */
@WebService(targetNamespace = "http://isds.jalmetec.cz/v20", name = "DataBoxSupplementaryPortType")
@XmlSeeAlso({ObjectFactory.class})
public interface DataBoxSupplementaryPortType {

    // This operation is unlike the others here because its only output, dbStatus, is mapped to the
    // return value through WebResult instead of an OUT Holder. The delivery date travels as an
    // XMLGregorianCalendar together with the owner info in a TStoreDelivDateInput request.
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "StoreAccessDataDeliveryInfo", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TStoreDelivDateInput")
    @WebMethod(operationName = "StoreAccessDataDeliveryInfo")
    @ResponseWrapper(localName = "StoreAccessDataDeliveryInfoResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public cz.jalmetec.isds.TDbReqStatus storeAccessDataDeliveryInfo(
        @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
        cz.jalmetec.isds.TDbOwnerInfo dbOwnerInfo,
        @WebParam(name = "dbDeliveryDate", targetNamespace = "http://isds.jalmetec.cz/v20")
        javax.xml.datatype.XMLGregorianCalendar dbDeliveryDate
    );

    // dbDummy is the only element of the request. The owner info and request status arrive in the
    // two Holders, whose values are set once the response has been unpacked.
    @WebMethod(operationName = "GetOwnerInfoFromLogin")
    @RequestWrapper(localName = "GetOwnerInfoFromLogin", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TGetOwnerFromLoginInput")
    @ResponseWrapper(localName = "GetOwnerInfoFromLoginResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TGetOwnInfoOutput")
    public void getOwnerInfoFromLogin(
            @WebParam(name = "dbDummy", targetNamespace = "http://isds.jalmetec.cz/v20")
            java.lang.String dbDummy,
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<TDbOwnerInfo> dbOwnerInfo,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<TDbReqStatus> dbStatus
    );

    // Takes the same three inputs as CheckDataBox, in the shared TIdDbInput wrapper. After the
    // call, dbUsers holds the users array and dbStatus holds the request status.
    @WebMethod(operationName = "GetDataBoxUsers")
    @RequestWrapper(localName = "GetDataBoxUsers", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TIdDbInput")
    @ResponseWrapper(localName = "GetDataBoxUsersResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TGetDBUsersOutput")
    public void getDataBoxUsers(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
            java.lang.String dbID,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
            java.lang.Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
            java.lang.String dbExternRefNumber,
            @WebParam(name = "dbUsers", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<TDbUsersArray> dbUsers,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<TDbReqStatus> dbStatus
    );
}
