package cz.aldano.isdsclient;

import com.sun.xml.ws.developer.JAXWSProperties;
import com.sun.xml.ws.transport.http.client.HttpTransportPipe;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;

/**
 * Sets endpoint addresses and credentials on the JAX-WS ports of the ISDS services.
 */
public class ServiceManager {

	private static ServiceManager instance = new ServiceManager();

	public static ServiceManager getServiceManager() {
		return instance;
	}

	/**
	 * Verbose mode dumps every SOAP request and response to standard output.
	 */
	public void setVerbose(boolean verbose) {
		HttpTransportPipe.dump = verbose;
	}

	public void set_service_uri(BindingProvider port, String url) {
		port.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
	}

	/**
	 * HTTP basic credentials, plus a client certificate from a PKCS#12 file when certFile is
	 * given. The server's certificate is checked against the default trust store.
	 */
	public void authenticate(BindingProvider port, String url, String username, String password, String certFile, String certPassword) throws Exception {
		port.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, username);
		port.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, password);

		if (certFile != null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream is = new FileInputStream(certFile);
			try {
				ks.load(is, certPassword.toCharArray());
			} finally {
				is.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, certPassword.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			port.getRequestContext().put(JAXWSProperties.SSL_SOCKET_FACTORY, ctx.getSocketFactory());
		}
	}
}
