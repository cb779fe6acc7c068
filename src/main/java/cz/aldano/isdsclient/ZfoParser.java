/*
 * Turns a signed message container into a TReturnedMessage. parseZfo reads the bytes as CMS signed
 * data and checks every signer through verifySignatures. It can then write the embedded XML to a
 * file, and it feeds that XML to a ZfoSaxHandler. Signatures are checked first, so the XML is
 * written and parsed only after they pass.
 */
package cz.aldano.isdsclient;

import cz.jalmetec.isds.TReturnedMessage;
import cz.aldano.commons.crypto.bundledcerts.PostSignum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public class ZfoParser {

	/**
	 * Created once when the class loads; supplies the CA certificate whose public key each signer
	 * certificate must verify against.
	 */
	private static PostSignum psignum = new PostSignum();
	
	public static TReturnedMessage parseZfo(byte[] zfo) throws ZfoException {
		return parseZfo(zfo,null);
	}
	
	public static TReturnedMessage parseZfo(byte[] zfo, File out_xml) throws ZfoException {
		try {
			CMSSignedData signed = new CMSSignedData(zfo);
			verifySignatures(signed);
			byte[] b_xml = (byte[])signed.getSignedContent().getContent();
			// When a file is given, it receives the exact XML bytes, and the stream is closed even
			// if the write fails.
			if(out_xml!=null) {
				FileOutputStream fos = new FileOutputStream(out_xml);
				try {
					fos.write(b_xml);
				} finally {
					fos.close();
				}
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External general and parameter entities are switched off, so entities named in the
			// XML are not pulled in from outside.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ZfoSaxHandler handler = new ZfoSaxHandler();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new ByteArrayInputStream(b_xml), handler);
			return handler.getParsedMessage();
		} catch(Exception ex) {
			throw new ZfoException("Error while parsing zfo",ex);
		}
	}
	
	// Checks that each signer's certificate is currently valid and issued by the PostSignum qualified CA.
	private static void verifySignatures(CMSSignedData signed) throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, CertStoreException, CertificateExpiredException, CertificateNotYetValidException, CertificateException, InvalidKeyException, SignatureException, KeyStoreException, IOException  {
		CertStore certstore = signed.getCertificatesAndCRLs("Collection", "BC");
		SignerInformationStore signers = signed.getSignerInfos();

		Collection c = signers.getSigners();
		Iterator it = c.iterator();
		int verified = 0;
		while (it.hasNext()) {
			SignerInformation signer = (SignerInformation) it.next();
			Collection certCollection = certstore.getCertificates(signer.getSID());
			Iterator certIt = certCollection.iterator();
			// Only the first certificate matching the signer ID is used; if none matches, next()
			// throws NoSuchElementException, which parseZfo wraps.
			X509Certificate cert = (X509Certificate) certIt.next();
			cert.checkValidity();
			cert.verify(psignum.getPostsignumQCASubCert().getPublicKey());
			// checkValidity and verify throw on failure, but signer.verify returns false, so that
			// result is turned into an exception here.
			if (!signer.verify(cert, "BC")) {
				throw new SignatureException("Signature of the signed content does not match the signer certificate");
			}
			verified++;
		}		 
		// Without this check, an empty signer set would pass silently.
		if (verified == 0) {
			throw new SignatureException("No signer found in the signed content");
		}
	}
}
