/*
 * Builds the client-side JAX-WS service object for the DataBoxSupplementary service and returns
 * proxies for its DataBoxSupplementaryPortType port. The WSDL location is resolved once in a
 * static initializer and kept in a static final field. The default constructor pairs that location
 * with the fixed service name, while the two-argument constructor lets a caller point at another
 * WSDL or service name. Every remote call goes through a proxy obtained from one of the two
 * getDataBoxSupplementaryPortType overloads.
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

@WebServiceClient(name = "DataBoxSupplementary", 
                  wsdlLocation = "file:/home/user/work/project/branches/dev/ISDSClient/src/main/resources/wsdl/db_supplementary.wsdl",
                  targetNamespace = "http://isds.jalmetec.cz/v20") 
public class DataBoxSupplementary extends Service {

    /**
     * Holds the resolved WSDL URL for the default constructor and is null if the static block
     * caught a MalformedURLException.
     */
    private final static URL DATABOXSUPPLEMENTARY_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(cz.jalmetec.isds.DataBoxSupplementary.class.getName());

    static {
        // Initialised to null so the final field is definitely assigned exactly once, even when
        // the try block fails before setting url.
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = cz.jalmetec.isds.DataBoxSupplementary.class.getResource(".");
            // Because the second argument is an absolute file URL, the base from getResource plays
            // no part in the resolved result.
            url = new URL(baseUrl, "file:/home/user/work/project/branches/dev/ISDSClient/src/main/resources/wsdl/db_supplementary.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/home/user/work/project/branches/dev/ISDSClient/src/main/resources/wsdl/db_supplementary.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        DATABOXSUPPLEMENTARY_WSDL_LOCATION = url;
    }

    public DataBoxSupplementary(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DataBoxSupplementary() {
        // The service QName must match the service name and namespace declared in the
        // WebServiceClient annotation for the WSDL lookup to find the service.
        super(DATABOXSUPPLEMENTARY_WSDL_LOCATION, new QName("http://isds.jalmetec.cz/v20", "DataBoxSupplementary"));
    }
    
    /**
     *
     * @return
     *     returns DataBoxSupplementaryPortType
     */
    @WebEndpoint(name = "DataBoxSupplementaryPortType")
    public DataBoxSupplementaryPortType getDataBoxSupplementaryPortType() {
        // Asks the underlying Service for a proxy of the named port, and a new proxy is returned
        // on each call.
        return super.getPort(new QName("http://isds.jalmetec.cz/v20", "DataBoxSupplementaryPortType"), DataBoxSupplementaryPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DataBoxSupplementaryPortType
     */
    @WebEndpoint(name = "DataBoxSupplementaryPortType")
    public DataBoxSupplementaryPortType getDataBoxSupplementaryPortType(WebServiceFeature... features) {
        // Passes the given features through to the proxy, and any feature not listed keeps its
        // default value.
        return super.getPort(new QName("http://isds.jalmetec.cz/v20", "DataBoxSupplementaryPortType"), DataBoxSupplementaryPortType.class, features);
    }

}
