/*
 * Declares the JAX-WS contract, in document/literal wrapped style, for a SOAP service that manages
 * data boxes, their owner records and their users. Each method names one WSDL operation. JAX-WS
 * packs the method's IN parameters into the @RequestWrapper bean, and unpacks the @ResponseWrapper
 * bean either into the return value or into the Holder OUT parameters. Every operation that
 * returns a value returns TDbReqStatus. Operations that also yield an identifier, a state or
 * credentials return void and fill Holders instead, and each of those includes a dbStatus holder.
 * All elements use one shared target namespace.
 */
package cz.jalmetec.isds;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://isds.jalmetec.cz/v20", name = "DataBoxManipulationPortType")
@XmlSeeAlso({
        // Listing ObjectFactory pulls it into the JAXB context built for this port. The types and
        // element factories it registers are then known when messages are marshalled and
        // unmarshalled, even where no method signature names them directly.
        ObjectFactory.class
})
public interface DataBoxManipulationPortType {


    // The single dbOwnerInfo element is sent in the TFindDBInput wrapper. The response is split
    // across two OUT holders: dbResults receives the owners array and dbStatus receives the
    // request outcome. Because the reply has two parts, the method returns void. The caller passes
    // Holder instances and reads their value fields after the call returns.
    @WebMethod(operationName = "FindDataBox")
    @RequestWrapper(localName = "FindDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TFindDBInput")
    @ResponseWrapper(localName = "FindDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TFindDBOuput")
    public void findDataBox(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbResults", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<TDbOwnersArray> dbResults,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<TDbReqStatus> dbStatus);

    // Takes a dbID plus the optional Boolean dbApproved and the String dbExternRefNumber. Most
    // operations in this interface, 16 of the 20, accept that same pair. A null in either simply
    // leaves that field of the wrapper bean null. The state comes back as a boxed Integer in its
    // holder, so unlike an int it can hold null.
    @WebMethod(operationName = "CheckDataBox")
    @RequestWrapper(localName = "CheckDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TIdDbInput")
    @ResponseWrapper(localName = "CheckDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TCheckDBOutput")
    public void checkDataBox(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber,
            @WebParam(name = "dbState", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<Integer> dbState,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<TDbReqStatus> dbStatus);


    // Sends the owner record, the primary users array and three optional strings along with the
    // approval pair. The new box's identifier returns through the dbID holder and the outcome
    // through dbStatus. Its parameter list is identical to createDataBoxPFOInfo's; the two methods
    // differ only in operation name and wrapper classes.
    @WebMethod(operationName = "CreateDataBox")
    @RequestWrapper(localName = "CreateDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TCreateDBInput")
    @ResponseWrapper(localName = "CreateDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TCreateDBOutput")
    public void createDataBox(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbPrimaryUsers", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbUsersArray dbPrimaryUsers,
            @WebParam(name = "dbFormerNames", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbFormerNames,
            @WebParam(name = "dbUpperDBId", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbUpperDBId,
            @WebParam(name = "dbCEOLabel", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbCEOLabel,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber,
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<String> dbID,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<TDbReqStatus> dbStatus);

    // A status-only operation: @WebResult maps the dbStatus element of TReqStatusOutput to the
    // return value, so no holder is needed. The termination date travels as an
    // XMLGregorianCalendar, which the caller builds, for example through DatatypeFactory. Its
    // lexical form, including any timezone the caller set, is what gets serialized.
    @WebMethod(operationName = "DeleteDataBox")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "DeleteDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TDeleteDBInput")
    @ResponseWrapper(localName = "DeleteDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus deleteDataBox(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbOwnerTerminationDate", targetNamespace = "http://isds.jalmetec.cz/v20")
                    XMLGregorianCalendar dbOwnerTerminationDate,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // Takes both the old and the new owner descriptions as two separate TDbOwnerInfo elements,
    // each sent whole, inside the TUpdateDBInput wrapper. The status is returned directly, as in
    // deleteDataBox.
    @WebMethod(operationName = "UpdateDataBoxDescr")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "UpdateDataBoxDescr", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TUpdateDBInput")
    @ResponseWrapper(localName = "UpdateDataBoxDescrResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus updateDataBoxDescr(
            @WebParam(name = "dbOldOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOldOwnerInfo,
            @WebParam(name = "dbNewOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbNewOwnerInfo,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // Sends the owner record and a user record alongside it. The reply uses TReqStatusOutput, the
    // same response wrapper as every other status-only operation except the two vault ones. A
    // change to that class therefore affects all twelve of them.
    @WebMethod(operationName = "AddDataBoxUser")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "AddDataBoxUser", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TAddDBUserInput")
    @ResponseWrapper(localName = "AddDataBoxUserResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus addDataBoxUser(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbUserInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbUserInfo dbUserInfo,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // Same parameters as addDataBoxUser, and it also declares TAddDBUserInput as its request
    // wrapper class. The two operations stay distinct on the wire only through the
    // DeleteDataBoxUser local name, so a field change in that shared class alters both requests.
    @WebMethod(operationName = "DeleteDataBoxUser")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "DeleteDataBoxUser", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TAddDBUserInput")
    @ResponseWrapper(localName = "DeleteDataBoxUserResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus deleteDataBoxUser(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbUserInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbUserInfo dbUserInfo,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);

    // Sends the owner record together with both the old and the new user record, each as a whole
    // TDbUserInfo, in the TUpdDBUserInput wrapper. The status comes back as the return value.
    @WebMethod(operationName = "UpdateDataBoxUser")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "UpdateDataBoxUser", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TUpdDBUserInput")
    @ResponseWrapper(localName = "UpdateDataBoxUserResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus updateDataBoxUser(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbOldUserInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbUserInfo dbOldUserInfo,
            @WebParam(name = "dbNewUserInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbUserInfo dbNewUserInfo,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // dbFeePaid is the only primitive parameter in this interface, so it always carries true or
    // false, whereas dbVirtual and dbApproved are boxed and may be null. The resulting identifier
    // is returned in the dbAccessDataId holder. activate takes an input element with the same
    // name.
    @WebMethod(operationName = "NewAccessData")
    @RequestWrapper(localName = "NewAccessData", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TNewAccDataInput")
    @ResponseWrapper(localName = "NewAccessDataResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TNewAccDataOutput")
    public void newAccessData(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbUserInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbUserInfo dbUserInfo,
            @WebParam(name = "dbFeePaid", targetNamespace = "http://isds.jalmetec.cz/v20")
                    boolean dbFeePaid,
            @WebParam(name = "dbVirtual", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbVirtual,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber,
            @WebParam(name = "dbAccessDataId", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<String> dbAccessDataId,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<TDbReqStatus> dbStatus);


    // Same shape as deleteDataBox, but a dbOwnerDisableDate calendar element takes the place of
    // the termination date, and the request is wrapped in TDisableExternallyInput.
    @WebMethod(operationName = "DisableDataBoxExternally")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "DisableDataBoxExternally", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TDisableExternallyInput")
    @ResponseWrapper(localName = "DisableDataBoxExternallyResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus disableDataBoxExternally(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbOwnerDisableDate", targetNamespace = "http://isds.jalmetec.cz/v20")
                    XMLGregorianCalendar dbOwnerDisableDate,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);

    // disableOwnDataBox and enableOwnDataBox share the TOwnerInfoInput request wrapper and have
    // identical parameters. Only the operation and response element names tell the service which
    // action is meant.
    @WebMethod(operationName = "DisableOwnDataBox")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "DisableOwnDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TOwnerInfoInput")
    @ResponseWrapper(localName = "DisableOwnDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus disableOwnDataBox(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // Counterpart of disableOwnDataBox with the same three inputs. The returned status is unpacked
    // from the EnableOwnDataBoxResponse element.
    @WebMethod(operationName = "EnableOwnDataBox")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "EnableOwnDataBox", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TOwnerInfoInput")
    @ResponseWrapper(localName = "EnableOwnDataBoxResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus enableOwnDataBox(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // Five operations reuse TIdDbInput: checkDataBox and the set/clear pairs for open addressing
    // and effective OVM. Their requests therefore differ only in the wrapper element's local name.
    // Each pair takes dbID plus the approval pair and returns only the status.
    @WebMethod(operationName = "SetOpenAddressing")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "SetOpenAddressing", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TIdDbInput")
    @ResponseWrapper(localName = "SetOpenAddressingResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus setOpenAddressing(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);

    // Takes the same inputs as setOpenAddressing. The service tells the two apart solely by the
    // ClearOpenAddressing request element and its matching response element.
    @WebMethod(operationName = "ClearOpenAddressing")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "ClearOpenAddressing", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TIdDbInput")
    @ResponseWrapper(localName = "ClearOpenAddressingResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus clearOpenAddressing(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);

    // Uses the same dbID-keyed request as the open-addressing pair, identifying the box by its
    // identifier rather than by an owner record.
    @WebMethod(operationName = "SetEffectiveOVM")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "SetEffectiveOVM", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TIdDbInput")
    @ResponseWrapper(localName = "SetEffectiveOVMResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus setEffectiveOVM(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // Counterpart to setEffectiveOVM. Like every TIdDbInput operation, it passes a null dbApproved
    // or dbExternRefNumber straight into the wrapper bean.
    @WebMethod(operationName = "ClearEffectiveOVM")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "ClearEffectiveOVM", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TIdDbInput")
    @ResponseWrapper(localName = "ClearEffectiveOVMResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TReqStatusOutput")
    public TDbReqStatus clearEffectiveOVM(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber);


    // Takes no approval pair: only dbAccessDataId and dbID go in. The single ActivateResponse
    // element fills three holders: userId, password and dbStatus. Until the call returns, each
    // holder still contains whatever value the caller placed in it.
    @WebMethod(operationName = "Activate")
    @RequestWrapper(localName = "Activate", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TActivateInput")
    @ResponseWrapper(localName = "ActivateResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TActivateOutput")
    public void activate(
            @WebParam(name = "dbAccessDataId", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbAccessDataId,
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID,
            @WebParam(name = "userId", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<String> userId,
            @WebParam(name = "password", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<String> password,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<TDbReqStatus> dbStatus);

    // Takes exactly the parameters of createDataBox and returns the new identifier and status the
    // same way. Only the operation name and the TCreateDBPFOInfoInput and TCreateDBPFOInfoOutput
    // wrappers differ.
    @WebMethod(operationName = "CreateDataBoxPFOInfo")
    @RequestWrapper(localName = "CreateDataBoxPFOInfo", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TCreateDBPFOInfoInput")
    @ResponseWrapper(localName = "CreateDataBoxPFOInfoResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TCreateDBPFOInfoOutput")
    public void createDataBoxPFOInfo(
            @WebParam(name = "dbOwnerInfo", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbOwnerInfo dbOwnerInfo,
            @WebParam(name = "dbPrimaryUsers", targetNamespace = "http://isds.jalmetec.cz/v20")
                    TDbUsersArray dbPrimaryUsers,
            @WebParam(name = "dbFormerNames", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbFormerNames,
            @WebParam(name = "dbUpperDBId", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbUpperDBId,
            @WebParam(name = "dbCEOLabel", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbCEOLabel,
            @WebParam(name = "dbApproved", targetNamespace = "http://isds.jalmetec.cz/v20")
                        Boolean dbApproved,
            @WebParam(name = "dbExternRefNumber", targetNamespace = "http://isds.jalmetec.cz/v20")
                        String dbExternRefNumber,
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<String> dbID,
            @WebParam(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20", mode = WebParam.Mode.OUT)
                    Holder<TDbReqStatus> dbStatus);


    // Takes only a dbID, with no approval pair. It reads its status from TVaultOutput rather than
    // TReqStatusOutput; the returned TDbReqStatus is that wrapper's dbStatus element.
    @WebMethod(operationName = "SetVault")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "SetVault", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TVaultInput")
    @ResponseWrapper(localName = "SetVaultResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TVaultOutput")
    public TDbReqStatus setVault(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID);

    // Shares both TVaultInput and TVaultOutput with setVault. The two differ on the wire only by
    // their ClearVault and ClearVaultResponse element names.
    @WebMethod(operationName = "ClearVault")
    @WebResult(name = "dbStatus", targetNamespace = "http://isds.jalmetec.cz/v20")
    @RequestWrapper(localName = "ClearVault", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TVaultInput")
    @ResponseWrapper(localName = "ClearVaultResponse", targetNamespace = "http://isds.jalmetec.cz/v20", className = "cz.jalmetec.isds.TVaultOutput")
    public TDbReqStatus clearVault(
            @WebParam(name = "dbID", targetNamespace = "http://isds.jalmetec.cz/v20")
                    String dbID);

}
