/*
 * Wraps three SOAP ports of the ISDS data-box service (box search, message operations and message
 * info) behind one logged-in client, and pools such clients by username and password. getInstance
 * first drops expired pool entries. It then either checks out a still-valid pooled client or
 * creates a new one and logs it in with retries. Callers hand the client back with release(),
 * which is the only place a client enters the pool. login() builds the stubs from bundled WSDL
 * files, points each one at the URL from a SetupBase, authenticates it and stamps the time that
 * hasExpired() measures from.
 */
package cz.aldano.isdsclient;

import cz.jalmetec.isds.DataBoxSearch;
import cz.jalmetec.isds.DataBoxSearchPortType;
import cz.jalmetec.isds.DmInfoPortType;
import cz.jalmetec.isds.DmInfoWebService;
import cz.jalmetec.isds.DmOperationsPortType;
import cz.jalmetec.isds.DmOperationsWebService;
import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TDbOwnersArray;
import cz.jalmetec.isds.TDbReqStatus;
import cz.jalmetec.isds.TDbType;
import cz.jalmetec.isds.TDelivery;
import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.TMessageEnvelopeSub;
import cz.jalmetec.isds.TRecord;
import cz.jalmetec.isds.TRecordsArray;
import cz.jalmetec.isds.TReturnedMessage;
import cz.jalmetec.isds.TStatus;
import cz.aldano.commons.crypto.bundledcerts.PostSignum;
import cz.aldano.commons.crypto.ssl.SSLHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ISDSClient {

	
	/**
	 * Seconds to wait between failed login attempts; it is multiplied by 1000 before sleeping, so
	 * the default wait is 300 s.
	 */
	@SuppressWarnings("FieldMayBeFinal")
	private static long sleepAfterBadLogin = 5 * 60;
	
	/**
	 * Seconds a login counts as valid from login_ts; hasExpired compares it in milliseconds, 5 *
	 * 60 * 1000 = 300000.
	 */
	@SuppressWarnings("FieldMayBeFinal")
	private static int loginTimeoutTimeSec = 5 * 60;
	
	/**
	 * Endpoint set used by login(); it is assigned only when getInstance creates a new client, so
	 * a pooled client keeps the setup it was first created with.
	 */
	private SetupBase setup;
	
	private static final String resourcesRoot = "";
	
	
	/**
	 * ISDS message status codes in enum style
	 */
	public static class MessageStatusCodes {
		/**
		 * These are public and not final, so they can be reassigned; as BigInteger values they
		 * must be compared with equals or compareTo, not ==.
		 */
		public static BigInteger PODANA = new BigInteger("1");
		public static BigInteger OZNACENA_CASOVYM_RAZITKEM = new BigInteger("2");
		public static BigInteger NEPROSLA_AV_KONTROLOU = new BigInteger("3");
		public static BigInteger DODANA_DO_ISDS = new BigInteger("4");
		public static BigInteger DORUCENA_FIKCI = new BigInteger("5");
		public static BigInteger DORUCENA_PRIHLASENIM = new BigInteger("6");
		public static BigInteger PRECTENA = new BigInteger("7");
		public static BigInteger NEDORUCITELNA = new BigInteger("8");
		public static BigInteger SMAZANA = new BigInteger("9");
	}
	
	
	/**
	 *  prefered seach order of subject types, in case when subject types are not specified
	 */
	private final TDbType[] ordered_types = new TDbType[]{
																		TDbType.OVM,
																		TDbType.OVM_EXEKUT,
																		TDbType.OVM_NOTAR,
																		TDbType.OVM_REQ,
																		TDbType.PO,
																		TDbType.PO_REQ,
																		TDbType.PO_ZAK,
																		TDbType.PFO,
																		TDbType.PFO_ADVOK,
																		TDbType.PFO_DANPOR,
																		TDbType.PFO_INSSPR,
																		TDbType.FO,
																	};
	

	/**
	 * Idle logged-in clients keyed by createFactoryKey; a client is absent while checked out and
	 * is put back by release(). Every access is synchronized on this map.
	 */
	private static HashMap<String, ISDSClient> client_pool_hm = new HashMap<String, ISDSClient>();
	
	
	
	/**
	 * Set on each login() and used only there.
	 */
	private ServiceManager manager;
	private DataBoxSearchPortType search_port;
	private DmOperationsPortType operations_port;
	private DmInfoPortType info_port;
	
	/**
	 * Read only by login(), so setVerbose affects the next login and not ports that are already
	 * authenticated.
	 */
	private boolean verbose;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyddMMHHmmss");
	/**
	 * Maps a status code to its status message for searches that returned no result array; entries
	 * build up across calls until cleanErrors, and a repeated code keeps only its latest message.
	 */
	HashMap<String, String> errors = new HashMap<String, String>();
	/**
	 * Zero means never logged in, which hasExpired treats as expired.
	 */
	private long login_ts = 0;
	/**
	 * Key under which release() stores this client; it is set at the end of a successful login().
	 */
	private String factory_key;


	/**
	 * Creates logged in ISDS JAX-WS client, reusing a pooled one while it is still valid.
	 * @return  logged in ISDSClient
	 * @throws ISDSLoginFailure when login to ISDS fails
	 */
	public static ISDSClient getInstance(String username, String password, SetupBase setup, int loginRetries) throws ISDSLoginFailure, IOException {
		// Delegates with no PKCS#12 file or password.
		return getInstance(username, password, null, null, setup, loginRetries);
	}
	
	
	/**
	 * Creates logged in ISDS JAX-WS client, reusing a pooled one while it is still valid.
	 * @return  logged in ISDSClient
	 */
	public static ISDSClient getInstance(String username, String password, String pkcs12file, String pkcs12password, SetupBase setup, int loginRetries) throws ISDSLoginFailure, IOException {
		// Runs on every getInstance call, before the pool is consulted.
		SSLHelper.registerSslKeystore(new PostSignum());
		
		
		ISDSClient c;
		// The pool is shared by all threads; the login below runs outside the lock.
		synchronized (client_pool_hm) {
			//forget expired clients
			for (Iterator<String> it = client_pool_hm.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				ISDSClient client = client_pool_hm.get(key);
				if (client.hasExpired()) {
					it.remove();
				}
			}
			
			///lookup appropriate client for auth details
			String key = createFactoryKey(username, password);
			c = client_pool_hm.get(key);
			
			// A new client has login_ts 0, so hasExpired is true and the client falls through to
			// the login loop.
			if (c == null) {
				c = new ISDSClient();
				c.setup = setup;
			}

			// Checkout: a valid pooled client is removed so no other caller gets it until
			// release(). The setup and certificate arguments are not part of the key and are not
			// applied to it.
			if (!c.hasExpired()) {
				client_pool_hm.remove(key);
				return c;
			}
		}
		
		
		Exception last_ex = null;
		// loginRetries is decremented before each attempt, so 3 gives three attempts with two
		// sleeps between them, and 0 or a negative value still gives exactly one attempt.
		do {
			loginRetries--;
			
			try {
				//log the client in
				c.login(username, password, pkcs12file, pkcs12password);

				Logger.getLogger(ISDSClient.class).debug("Login to isds success (" + username + ")");
				// The fresh client goes out checked out; release() puts it in the pool.
				return c;
			}
			catch(Exception ex) {
				Logger.getLogger(ISDSClient.class).warn("Login to isds has failed (" + username + "). Going to sleep for " + (sleepAfterBadLogin) + " secs");
				Logger.getLogger(ISDSClient.class).warn(ex);
				last_ex = ex;
				
				// There is no sleep after the last attempt; the loop ends and the last exception
				// is wrapped.
				if(loginRetries > 0) { 
					try {
						Thread.sleep(sleepAfterBadLogin * 1000);
					}
					catch (InterruptedException ex1) {
						// An interrupted sleep is logged and ends the retries, with the interrupt kept.
						java.util.logging.Logger.getLogger(ISDSClient.class.getName()).log(Level.SEVERE, null, ex1);
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}
		while(loginRetries > 0);

		// Reached after all attempts fail or a sleep is interrupted; last_ex holds the exception
		// from the most recent attempt.
		throw new ISDSLoginFailure(last_ex);
	}
	
	
	
	/**
	 * Puts this client back for reuse, replacing any client already stored under the same key.
	 * Relies on factory_key from a successful login.
	 */
	public void release() {
		synchronized (client_pool_hm) {
			client_pool_hm.put(factory_key, this);
		}
	}
	
	
	/**
	 * Raw login to isds.
	 */
	private void loginByUsername(String username, String password) throws Exception {
		login(username, password, null, null);
	}


	
	/**
	 * Raw login to isds.
	 */
	@SuppressWarnings("deprecation")
	private void login(String username, String password, String certFile, String certPassword) throws Exception {
		manager = ServiceManager.getServiceManager();
		manager.setVerbose(verbose);
		
		//create service stubs, which are able to authenticate and call methods
		try {
			// Each stub is built from a WSDL bundled on the classpath under the same namespace;
			// any failure here is replaced by a RuntimeException that carries only a message.
			DataBoxSearch search_service = new DataBoxSearch(ISDSClient.class.getResource("/wsdl/db_search.wsdl"), new QName("http://isds.jalmetec.cz/v20", "DataBoxSearch"));
			search_port = search_service.getDataBoxSearchPortType();

			DmOperationsWebService operations_service = new DmOperationsWebService(ISDSClient.class.getResource("/wsdl/dm_operations.wsdl"), new QName("http://isds.jalmetec.cz/v20", "dmOperationsWebService"));
			operations_port = operations_service.getDmOperationsPortType();


			DmInfoWebService info_service = new DmInfoWebService(ISDSClient.class.getResource("/wsdl/dm_info.wsdl"), new QName("http://isds.jalmetec.cz/v20", "dmInfoWebService"));
			info_port = info_service.getDmInfoPortType();
		}catch (Exception ex) {
			throw new RuntimeException("Can't initialize services.");
		}
		
		
		//authenticate clients to isds
		manager.set_service_uri((BindingProvider) search_port, setup.getSearchURL());
		// Each port is pointed at its setup URL and then authenticated against that URL with the
		// same credentials; an exception from any of them leaves login_ts unchanged and propagates
		// to the retry loop in getInstance.
		manager.authenticate((BindingProvider) search_port, setup.getSearchURL(), username, password, certFile, certPassword);

		manager.set_service_uri((BindingProvider) operations_port, setup.getOperationsURL());
		manager.authenticate((BindingProvider) operations_port, setup.getOperationsURL(), username, password, certFile, certPassword);


		manager.set_service_uri((BindingProvider) info_port, setup.getInfoURL());
		manager.authenticate((BindingProvider) info_port, setup.getInfoURL(), username, password, certFile, certPassword);

		// Stamped only after all three ports have authenticated, which starts the
		// loginTimeoutTimeSec window.
		login_ts = System.currentTimeMillis();
		factory_key = createFactoryKey(username, password);
	}

	
	public List<TDbOwnerInfo> searchByIC(String ic, TDbType type) {
		// A null IC returns an empty list without calling the service.
		if (ic == null) return new LinkedList<TDbOwnerInfo>();
		TDbOwnerInfo info = new TDbOwnerInfo();
		info.setIc(ic);
		
		return searchISDS(info, type);
	}

	
	/**
	 * Search ISDS for specified criteria and subject type(s)
	 * @param info template of searched values in TDbOwnerInfo object
	 * @param in_type type to search, use NULL for ordered search
	 * @return list of subjects found for searched criteria
	 */
	public List<TDbOwnerInfo> searchISDS(TDbOwnerInfo info, TDbType in_type) {
		// Results from each searched type are appended in type order.
		LinkedList<TDbOwnerInfo> ret = new LinkedList<TDbOwnerInfo>();
		
		TDbType[] types_to_search = ordered_types;
		if (in_type != null) {
			types_to_search = new TDbType[]{in_type};
		}
		
		for(TDbType t : types_to_search) {
			// Mutates the caller's template: after the loop its dbType is the last type searched,
			// which the final debug line also shows.
			info.setDbType(t);
			
			Logger.getLogger(ISDSClient.class).debug("Searching on isds by " + info2string(info));
			
			Holder<TDbOwnersArray> results = new Holder<TDbOwnersArray>();
			Holder<TDbReqStatus> status = new Holder<TDbReqStatus>();

			search_port.findDataBox(info, results, status);

			// A missing result array is not an exception; the status is recorded in errors and the
			// search goes on with the next type.
			if (results.value == null) {
				errors.put(status.value.getDbStatusCode(), status.value.getDbStatusMessage());
			}
			else {
				for(TDbOwnerInfo i : results.value.getDbOwnerInfo()) {
					ret.add(i);
				}
			}
		}

		Logger.getLogger(ISDSClient.class).debug("Search on isds by " + info2string(info) + " returned " + ret.size() + " results");
		return ret;
	}

	public String sendMessage(String dbID, String subject, File file, boolean registered) throws UnsupportedEncodingException, IOException {
		// Wraps the single file in a one-element array.
		return sendMessage(dbID, subject, new File[]{file}, registered);
	}

	public String sendMessage(String dbID, String subject, File[] files, boolean registered) throws UnsupportedEncodingException, IOException {
		TMessageEnvelopeSub dmEnvelope = new TMessageEnvelopeSub();
		dmEnvelope.setDbIDRecipient(dbID);
		// Substitute delivery is always off; registered maps to personal delivery and subject
		// becomes the annotation.
		dmEnvelope.setDmAllowSubstDelivery(false);
		dmEnvelope.setDmAnnotation(subject);
		dmEnvelope.setDmPersonalDelivery(registered);
		
		return sendMessage(dmEnvelope, files);
	}
		
	/**
	 * Sends message to ISDS.
	 * @return IDSD generated message ID
	 */
	public String sendMessage(TMessageEnvelopeSub envelope, File[] files) throws UnsupportedEncodingException, IOException {
		TFilesArray dmFiles = new TFilesArray();
		
		Holder<String> dmID = new Holder<String>();
		Holder<TStatus> dmStatus = new Holder<TStatus>();


		// Each file is read whole into memory; its name becomes the description, and format, MIME
		// type and GUID are sent as empty strings. An empty array sends a message with no files.
		for (File file : files) {
			TFilesArray.DmFile f = new TFilesArray.DmFile();
			f.setDmFileDescr(file.getName());
			f.setDmFormat("");
			f.setDmMimeType("");
			f.setDmFileGuid("");
			byte[] content = FileUtils.readFileToByteArray(file);
			f.setDmEncodedContent(content);
			
			dmFiles.getDmFile().add(f);
		}
		
		operations_port.createMessage(envelope, dmFiles, dmID, dmStatus);
		// Integer.decode parses the status code; any nonzero code throws IOException with the code
		// and message, and a non-numeric code throws NumberFormatException.
		if (Integer.decode(dmStatus.value.getDmStatusCode()) != 0) throw new IOException(String.format("Error sending to isds, %s:%s", dmStatus.value.getDmStatusCode(), dmStatus.value.getDmStatusMessage()));
		
		Logger.getLogger(ISDSClient.class).debug("Message sent as " + dmID.value);
		return dmID.value;
	}
	
	
	/**
	 * The status holder is not checked; the delivery value is returned as received, possibly null.
	 */
	public TDelivery getDeliveryInfo(String messageID) {
		Holder<TDelivery> delivery_holder = new Holder<TDelivery>();
		Holder<TStatus> status_holder = new Holder<TStatus>();
		info_port.getDeliveryInfo(messageID, delivery_holder, status_holder);
		return delivery_holder.value;
	}
	
	
	/**
	 * If login to ISDS has expired. A login is treated as valid for loginTimeoutTimeSec seconds from the last login.
	 */
	public boolean hasExpired() {
		if (login_ts == 0) return true;
		// Example: with login_ts = T, a call at T + 299999 ms returns false and a call at T +
		// 300000 ms returns true.
		return (System.currentTimeMillis() - login_ts) >= loginTimeoutTimeSec * 1000;
	}

	
	private static String createFactoryKey(String username, String password) {
		// Joins the two with a plus sign, so "alice" and "pw" give "alice+pw"; only username and
		// password go in, so setup and certificate do not tell pooled clients apart.
		return String.format("%s+%s", username, password);
	}

	private String getFactoryKey() {
		return factory_key;
	}
	
	private String info2string(TDbOwnerInfo i) {
		return String.format("Name:'%s', City:'%s', IC:'%s', Street:'%s', StreetNo:'%s', DBType:'%s'", i.getFirmName(), i.getAdCity(), i.getIc(), i.getAdStreet(), i.getAdNumberInStreet(), i.getDbType());
	}
	
	
	//disable instantioning outside of getInstance method
	private ISDSClient() {}

	
	/**
	 * Downloads the message by ID; a nonzero status code throws, otherwise the returned message is
	 * wrapped so its attachments can be saved.
	 */
	public ISDSMessage getMessage(String message_id) throws Exception {
		Holder<TReturnedMessage> msg_holder = new Holder<TReturnedMessage>();
		Holder<TStatus> status_holder = new Holder<TStatus>();
		operations_port.messageDownload(message_id, msg_holder, status_holder);
		
		if (Integer.parseInt(status_holder.value.getDmStatusCode()) != 0) {
			throw new Exception("ISDS returned code " + status_holder.value.getDmStatusCode() + " (" + status_holder.value.getDmStatusMessage() + ")");
		}
		return new ISDSMessage(msg_holder.value);
	}


	/**
	 * Same status check as getMessage, but returns the raw signed bytes.
	 */
	public byte[] getSignedMessage(String message_id) throws Exception {
		Holder<byte[]> msg_holder = new Holder<byte[]>();
		Holder<TStatus> status_holder = new Holder<TStatus>();
		operations_port.signedMessageDownload(message_id, msg_holder, status_holder);

		if (Integer.parseInt(status_holder.value.getDmStatusCode()) != 0) {
			throw new Exception("ISDS returned code " + status_holder.value.getDmStatusCode() + " (" + status_holder.value.getDmStatusMessage() + ")");
		}
		return msg_holder.value;
	}


	/**
	 * Sent-side counterpart of getSignedMessage, with the same status check.
	 */
	public byte[] getSignedSentMessage(String message_id) throws Exception {
		Holder<byte[]> msg_holder = new Holder<byte[]>();
		Holder<TStatus> status_holder = new Holder<TStatus>();
		operations_port.signedSentMessageDownload(message_id, msg_holder, status_holder);

		if (Integer.parseInt(status_holder.value.getDmStatusCode()) != 0) {
			throw new Exception("ISDS returned code " + status_holder.value.getDmStatusCode() + " (" + status_holder.value.getDmStatusMessage() + ")");
		}
		return msg_holder.value;
	}


	public List<TRecord> getSentMessagesList() {

		Holder<TRecordsArray> rec_holder = new Holder<TRecordsArray>();
		Holder<TStatus> s_holder = new Holder<TStatus>();

		// The fixed arguments are passed to the stub as they stand; a nonzero status throws
		// RuntimeException rather than a checked exception.
		info_port.getListOfSentMessages(null, null, BigInteger.ZERO, "-1", BigInteger.ONE, BigInteger.valueOf(Long.MAX_VALUE), rec_holder, s_holder);
		if (Integer.parseInt(s_holder.value.getDmStatusCode()) != 0) {
			throw new RuntimeException("ISDS returned code " + s_holder.value.getDmStatusCode() + " (" + s_holder.value.getDmStatusMessage() + ")");
		}

		List<TRecord> records = rec_holder.value.getDmRecord();
		// Copies the stub's list into a new ArrayList, so callers can change it without touching
		// the holder's content.
		List<TRecord> ret = new ArrayList<TRecord>();

		for (TRecord rec : records) {
			ret.add(rec);
		}
		return ret;
	}


	public List<TRecord> getReceivedMessagesList() {
		Holder<TRecordsArray> rec_holder = new Holder<TRecordsArray>();
		Holder<TStatus> s_holder = new Holder<TStatus>();

		// Same fixed arguments, status check and copy as getSentMessagesList.
		info_port.getListOfReceivedMessages(null, null, BigInteger.ZERO, "-1", BigInteger.ONE, BigInteger.valueOf(Long.MAX_VALUE), rec_holder, s_holder);
		if (Integer.parseInt(s_holder.value.getDmStatusCode()) != 0) {
			throw new RuntimeException("ISDS returned code " + s_holder.value.getDmStatusCode() + " (" + s_holder.value.getDmStatusMessage() + ")");
		}
		List<TRecord> records = rec_holder.value.getDmRecord();
		List<TRecord> ret = new ArrayList<TRecord>();
		for (TRecord rec : records) {
			ret.add(rec);
		}

		return ret;
	}


	public byte[] getSignedDeliveryInfo(String msg_id) {
		Holder<byte[]> rec_holder = new Holder<byte[]>();
		Holder<TStatus> s_holder = new Holder<TStatus>();
		// As in getDeliveryInfo, the status is not inspected and the value may be null.
		info_port.getSignedDeliveryInfo(msg_id, rec_holder, s_holder);
		return rec_holder.value;
	}


	public void markMessageAsDownloaded(String message_id) {
		info_port.markMessageAsDownloaded(message_id);
	}


	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public HashMap<String, String> getErrors() {
		return errors;
	}


	/**
	 * Clears errors collected by earlier searchISDS calls.
	 */
	public void cleanErrors() {
		errors.clear();
	}
	
	
	/**
	 * ISDS endpoint setup
	 */
	public static abstract class SetupBase {
		public abstract String getInfoURL();
		public abstract String getOperationsURL();
		public abstract String getSearchURL();
		public abstract String getSetupID();
		
		
		/**
		 * Builds a fresh instance of each subclass to compare IDs, checking testing before
		 * production. A null id throws NullPointerException and an unknown one throws
		 * RuntimeException.
		 */
		public static SetupBase getInstance(String id) {
			if (id.equals(new TestingSetup().getSetupID())) return new TestingSetup();
			if (id.equals(new ProductionSetup().getSetupID())) return new ProductionSetup();
			throw new RuntimeException("Invalid setup id: " + id);
		}
	};
	
	
	public static class ProductionSetup extends SetupBase {
		@Override
		public String getInfoURL() { return "https://www.mojedatovaschranka.cz/DS/dx"; }
		@Override
		public String getOperationsURL() { return "https://www.mojedatovaschranka.cz/DS/dz"; }
		@Override
		public String getSearchURL() { return "https://www.mojedatovaschranka.cz/DS/df"; }
		@Override
		public String getSetupID() { return "production"; }
	}

	
	public static class TestingSetup extends SetupBase {
		@Override
		public String getInfoURL() { return "https://www.czebox.cz/DS/dx"; }
		@Override
		public String getOperationsURL() { return "https://www.czebox.cz/DS/dz"; }
		@Override
		public String getSearchURL() { return "https://www.czebox.cz/DS/df"; }
		@Override
		public String getSetupID() { return "testing"; }
	}
}
