/*
 * Declares the two remote operations of the data box search port as a JAX-WS service endpoint
 * interface, and DataBoxSearch.getDataBoxSearchPortType returns a proxy implementing it. Both
 * operations use the wrapped document style: the inputs are packed into the request wrapper class
 * named in the annotations, and the reply is unpacked from the response wrapper class. Results
 * come back through OUT Holder parameters rather than return values, so callers pass their own
 * Holder objects and read each value field after the call returns.
 */
package cz.jalmetec.isds;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * XmlSeeAlso on ObjectFactory adds the classes that factory creates to the JAXB context used to
 * marshal these requests and replies.
 */
@WebService(targetNamespace = "http://isds.jalmetec.cz/v20", name = "DataBoxSearchPortType")
@XmlSeeAlso({ObjectFactory.class})
public interface DataBoxSearchPortType {

    @WebMethod(operationName = "FindDataBox")
    @RequestWrapper(localName = "FindDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TFindDBInput")
    @ResponseWrapper(localName = "FindDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TFindDBOuput")
    public void findDataBox(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
            TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbResults", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<TDbOwnersArray> dbResults,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<TDbReqStatus> dbStatus
    );

    @WebMethod(operationName = "CheckDataBox")
    @RequestWrapper(localName = "CheckDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TIdDbInput")
    @ResponseWrapper(localName = "CheckDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TCheckDBOutput")
    public void checkDataBox(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
            java.lang.String dbID,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
            java.lang.Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
            java.lang.String dbExternRefNumber,
            @WebParam(name = "dbState", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<java.lang.Integer> dbState,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
            javax.xml.ws.Holder<TDbReqStatus> dbStatus
    );
}
