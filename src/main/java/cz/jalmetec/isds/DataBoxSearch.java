/*
 * Builds the client-side JAX-WS service object for the DataBoxSearch service and hands out typed
 * proxies for its single port. A static initializer works out the WSDL location once, when the
 * class loads. The no-argument constructor uses that location with a fixed service name, while the
 * other constructor takes both from the caller. Callers construct the service first, then call
 * getDataBoxSearchPortType to get a DataBoxSearchPortType proxy whose methods make the remote
 * calls.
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

@WebServiceClient(name = "DataBoxSearch", 
                  wsdlLocation = "file:/home/user/work/project/branches/dev/ISDSClient/src/main/resources/wsdl/db_search.wsdl",
                  targetNamespace = "http://isds.jalmetec.cz/v20") 
public class DataBoxSearch extends Service {

    /**
     * Assigned only by the static block below, and it stays null if building the URL throws.
     */
    private final static URL DATABOXSEARCH_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(cz.jalmetec.isds.DataBoxSearch.class.getName());

    static {
        // Starts as null so the final field gets exactly one assignment on both the success path
        // and the exception path, as the compiler requires for a static final.
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = cz.jalmetec.isds.DataBoxSearch.class.getResource(".");
            // The spec is already an absolute file URL, so the base from getResource is ignored
            // during resolution and the result is that file location unchanged.
            url = new URL(baseUrl, "file:/home/user/work/project/branches/dev/ISDSClient/src/main/resources/wsdl/db_search.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/home/user/work/project/branches/dev/ISDSClient/src/main/resources/wsdl/db_search.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        DATABOXSEARCH_WSDL_LOCATION = url;
    }

    public DataBoxSearch(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DataBoxSearch() {
        super(DATABOXSEARCH_WSDL_LOCATION, new QName("http://isds.jalmetec.cz/v20", "DataBoxSearch"));
    }
    
    /**
     *
     * @return
     *     returns DataBoxSearchPortType
     */
    @WebEndpoint(name = "DataBoxSearchPortType")
    public DataBoxSearchPortType getDataBoxSearchPortType() {
        // Each call asks the Service for a new proxy bound to the named port, with the port QName
        // matching the WebEndpoint name above.
        return super.getPort(new QName("http://isds.jalmetec.cz/v20", "DataBoxSearchPortType"), DataBoxSearchPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DataBoxSearchPortType
     */
    @WebEndpoint(name = "DataBoxSearchPortType")
    public DataBoxSearchPortType getDataBoxSearchPortType(WebServiceFeature... features) {
        // An empty features array leaves every feature at its default, so the proxy is configured
        // like the one from the no-argument overload.
        return super.getPort(new QName("http://isds.jalmetec.cz/v20", "DataBoxSearchPortType"), DataBoxSearchPortType.class, features);
    }

}
