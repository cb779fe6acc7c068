/*
 * Provides a JAX-WS client entry point for the DataBoxManipulation web service. A static block
 * resolves the WSDL location once, and the no-argument constructor binds it with the fixed service
 * name in the v20 namespace. The two getters then return typed DataBoxManipulationPortType proxies
 * for the named port, with or without extra features.
 */
package cz.jalmetec.isds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DataBoxManipulation", targetNamespace = "http://isds.jalmetec.cz/v20", wsdlLocation = "file:/home/developer/work/sample-project/branches/feature/ISDSClient/src/main/resources/wsdl/db_manipulations.wsdl")
public class DataBoxManipulation
    extends Service
{

    /**
     * Set once in the static block and stays null if building the URL fails; the no-argument
     * constructor passes it on as is.
     */
    private final static URL DATABOXMANIPULATION_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(DataBoxManipulation.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = DataBoxManipulation.class.getResource(".");
            // The spec carries its own scheme and an absolute path, so the result does not depend
            // on baseUrl.
            url = new URL(baseUrl, "file:/home/developer/work/sample-project/branches/feature/ISDSClient/src/main/resources/wsdl/db_manipulations.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/home/developer/work/sample-project/branches/feature/ISDSClient/src/main/resources/wsdl/db_manipulations.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        DATABOXMANIPULATION_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply their own WSDL location and service name instead of the built-in ones.
     */
    public DataBoxManipulation(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DataBoxManipulation() {
        super(DATABOXMANIPULATION_WSDL_LOCATION, new QName("http://isds.jalmetec.cz/v20", "DataBoxManipulation"));
    }

    /**
     * 
     * @return
     *     returns DataBoxManipulationPortType
     */
    @WebEndpoint(name = "DataBoxManipulationPortType")
    public DataBoxManipulationPortType getDataBoxManipulationPortType() {
        // Asks the Service for a proxy bound to the named port.
        return super.getPort(new QName("http://isds.jalmetec.cz/v20", "DataBoxManipulationPortType"), DataBoxManipulationPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DataBoxManipulationPortType
     */
    @WebEndpoint(name = "DataBoxManipulationPortType")
    public DataBoxManipulationPortType getDataBoxManipulationPortType(WebServiceFeature... features) {
        // Same port as the no-argument getter, with the given features configured on the proxy.
        return super.getPort(new QName("http://isds.jalmetec.cz/v20", "DataBoxManipulationPortType"), DataBoxManipulationPortType.class, features);
    }

}
