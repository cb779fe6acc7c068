/*
 * Builds a TReturnedMessage from the message XML as a SAX parse walks it. processStartElement
 * records which of two response roots the document uses and opens a new attachment object.
 * processEndElement maps each finished element's text, by its path under that root, onto the
 * message, its dmDm envelope and the attachment list. msg, af and msg_type carry state between
 * callbacks, so one handler serves one parse.
 */
package cz.aldano.isdsclient;

import com.sun.org.apache.xerces.internal.jaxp.datatype.DatatypeFactoryImpl;

import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.THash;
import cz.jalmetec.isds.TReturnedMessage;
import cz.aldano.commons.xml.SaxHandlerBase;

import java.math.BigInteger;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.SAXException;

public class ZfoSaxHandler extends SaxHandlerBase {

	private enum MsgType {
		DownloadedMessage,
		DeliveryInfo
	}
	
	/**
	 * Filled in place during the parse; getParsedMessage returns this same instance.
	 */
	private TReturnedMessage msg = new TReturnedMessage();
	/**
	 * Attachment currently being read, replaced each time a dmFile element opens.
	 */
	private TFilesArray.DmFile af;
	private MsgType msg_type;
	
	/**
	 * The envelope and an empty file list exist up front, so end-element code can call getDmDm and
	 * getDmFiles without null checks. Attachment size stays zero unless a dmAttachmentSize element
	 * sets it.
	 */
	ZfoSaxHandler() {
		msg.setDmDm(new TReturnedMessage.DmDm());
		msg.getDmDm().setDmFiles(new TFilesArray());
		msg.setDmAttachmentSize(BigInteger.ZERO);
	}

	@Override
	public void processStartElement(String uri, String localName, String qName) throws SAXException {
		// Message type:
		if (currentPathMatch("/q:MessageDownloadResponse/q:dmReturnedMessage")) {
			msg_type = MsgType.DownloadedMessage;
		} else if (currentPathMatch("/q:GetDeliveryInfoResponse/q:dmDelivery")) {
			msg_type = MsgType.DeliveryInfo;
		}
		// Attachments are only started under the download response root, so a delivery-info
		// document never creates one.
		if(currentPathMatch("/q:MessageDownloadResponse/q:dmReturnedMessage/p:dmDm/p:dmFiles/p:dmFile")) {
			af = new TFilesArray.DmFile();
			af.setDmFileDescr(elementAttributes.getValue("dmFileDescr"));
			af.setDmFormat(elementAttributes.getValue("dmFormat"));
			af.setDmFileGuid(elementAttributes.getValue("dmFileGuid"));
			af.setDmFileMetaType(elementAttributes.getValue("dmFileMetaType"));
			af.setDmUpFileGuid(elementAttributes.getValue("dmUpFileGuid"));
		}
		
	}
	
	private String getRootXPath() {
		// Until a recognised root element has started, msg_type is null and this call throws
		// NullPointerException, which parseZfo wraps.
		if(msg_type.equals(MsgType.DownloadedMessage)) {
			return "/q:MessageDownloadResponse/q:dmReturnedMessage";
		} else if(msg_type.equals(MsgType.DeliveryInfo)) {
			return "/q:GetDeliveryInfoResponse/q:dmDelivery";
		} else throw new RuntimeException("Invalid type");
	}

	@Override
	public void processEndElement(String uri, String localName, String qName) throws SAXException {
		// Elements for which the base class reports no text are skipped entirely.
		if (getDataString() != null) {
			// For example, ending /q:MessageDownloadResponse/q:dmReturnedMessage/p:dmDm/p:dmSender
			// splits to the last segment p:dmSender, then to the name dmSender, which picks its
			// setter below. Names not listed are ignored, and anything under dmFiles is left to
			// the later branches.
			if(currentPath.startsWith(getRootXPath()+"/p:dmDm/p:") && !currentPath.contains("dmFiles")) {
				String[] s = currentPath.split("/");
				String t = s[s.length-1];
				String name = t.split(":")[1];
				if(name.equals("dmID")) {
					msg.getDmDm().setDmID(getDataString());
				} else if(name.equals("dbIDSender")) {
					msg.getDmDm().setDbIDSender(getDataString());
				} else if(name.equals("dmSender")) {
					msg.getDmDm().setDmSender(getDataString());
				} else if(name.equals("dmSenderAddress")) {
					msg.getDmDm().setDmSenderAddress(getDataString());
				} else if(name.equals("dmSenderType")) {
					msg.getDmDm().setDmSenderType(getDataInteger());
				} else if(name.equals("dmRecipient")) {
					msg.getDmDm().setDmRecipient(getDataString());
				} else if(name.equals("dmRecipientAddress")) {
					msg.getDmDm().setDmRecipientAddress(getDataString());
				} else if(name.equals("dmSenderOrgUnit")) {
					msg.getDmDm().setDmSenderOrgUnit(getDataString());
				} else if(name.equals("dmSenderOrgUnitNum")) {
					// Numeric fields go through new BigInteger, so non-numeric text throws
					// NumberFormatException and fails the whole parse.
					msg.getDmDm().setDmSenderOrgUnitNum(new BigInteger(getDataString()));
				} else if(name.equals("dbIDRecipient")) {
					msg.getDmDm().setDbIDRecipient(getDataString());
				} else if(name.equals("dmRecipientOrgUnit")) {
					msg.getDmDm().setDmRecipientOrgUnit(getDataString());
				} else if(name.equals("dmRecipientOrgUnitNum")) {
					msg.getDmDm().setDmRecipientOrgUnitNum(new BigInteger(getDataString()));
				} else if(name.equals("dmToHands")) {
					msg.getDmDm().setDmToHands(getDataString());
				} else if(name.equals("dmAnnotation")) {
					msg.getDmDm().setDmAnnotation(getDataString());
				} else if(name.equals("dmRecipientRefNumber")) {
					msg.getDmDm().setDmRecipientRefNumber(getDataString());
				} else if(name.equals("dmSenderRefNumber")) {
					msg.getDmDm().setDmSenderRefNumber(getDataString());
				} else if(name.equals("dmRecipientIdent")) {
					msg.getDmDm().setDmRecipientIdent(getDataString());
				} else if(name.equals("dmSenderIdent")) {
					msg.getDmDm().setDmSenderIdent(getDataString());
				} else if(name.equals("dmLegalTitleLaw")) {
					msg.getDmDm().setDmLegalTitleLaw(new BigInteger(getDataString()));
				} else if(name.equals("dmLegalTitleYear")) {
					msg.getDmDm().setDmLegalTitleYear(new BigInteger(getDataString()));
				} else if(name.equals("dmLegalTitleSect")) {
					msg.getDmDm().setDmLegalTitleSect(getDataString());
				} else if(name.equals("dmLegalTitlePar")) {
					msg.getDmDm().setDmLegalTitlePar(getDataString());
				} else if(name.equals("dmLegalTitlePoint")) {
					msg.getDmDm().setDmLegalTitlePoint(getDataString());
				} else if(name.equals("dmPersonalDelivery")) {
					// A Boolean built from a string is true only for "true" in any letter case;
					// any other text gives false.
					msg.getDmDm().setDmPersonalDelivery(new Boolean(getDataString()));
				} else if(name.equals("dmAllowSubstDelivery")) {
					msg.getDmDm().setDmAllowSubstDelivery(new Boolean(getDataString()));
				} else if(name.equals("dmAmbiguousRecipient")) {
					msg.getDmDm().setDmAmbiguousRecipient(Boolean.parseBoolean(getDataString()));
				}				
			} else if(currentPathMatch(getRootXPath()+"/p:dmDm/p:dmFiles/p:dmFile/p:dmEncodedContent")) {
				// A null af means no dmFile start was seen, so the content is dropped.
				if(af!=null) af.setDmEncodedContent(Base64.decodeBase64(getDataString()));
			} else if(currentPathMatch(getRootXPath()+"/p:dmDm/p:dmFiles/p:dmFile")) {
				// The attachment joins the message's list when its dmFile element closes.
				if(af!=null) {
					af.setDmEncodedContent(Base64.decodeBase64(getDataString()));
					msg.getDmDm().getDmFiles().getDmFile().add(af);
				}
			} else if(currentPathMatch(getRootXPath()+"/q:dmQTimestamp")) {
				msg.setDmQTimestamp(Base64.decodeBase64(getDataString()));
			} else if(currentPathMatch(getRootXPath()+"/q:dmDeliveryTime")) {
				// The text must be an XML Schema date-time lexical value; otherwise an
				// IllegalArgumentException ends the parse.
				msg.setDmDeliveryTime(new DatatypeFactoryImpl().newXMLGregorianCalendar(getDataString()));
			} else if(currentPathMatch(getRootXPath()+"/q:dmAcceptanceTime")) {
				msg.setDmAcceptanceTime(new DatatypeFactoryImpl().newXMLGregorianCalendar(getDataString()));
			} else if(currentPathMatch(getRootXPath()+"/q:dmMessageStatus")) {
				msg.setDmMessageStatus(new BigInteger(getDataString()));
			} else if(currentPathMatch(getRootXPath()+"/q:dmAttachmentSize")) {
				msg.setDmAttachmentSize(new BigInteger(getDataString()));
			} else if(currentPathMatch(getRootXPath()+"/q:dmHash")) {
				THash h = new THash();
				// The hash keeps the element's algorithm attribute next to the decoded value
				// bytes.
				h.setAlgorithm(elementAttributes.getValue("algorithm"));
				h.setValue(Base64.decodeBase64(getDataString()));
				msg.setDmHash(h);
			}


		}
	}

	/**
	 * Meant to be read after parse returns; an earlier call sees a partly filled message.
	 */
	public TReturnedMessage getParsedMessage() {
		return msg;
	}
	
	
}
