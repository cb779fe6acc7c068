/*
 * Part of the ISDS stand-in: the message operations web service (/DS/dz).
 */
package isdsstub;

import cz.jalmetec.isds.DmOperationsPortType;
import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.TMessageEnvelopeSub;
import cz.jalmetec.isds.TReturnedMessage;
import cz.jalmetec.isds.TStatus;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceContext;

@WebService(endpointInterface = "cz.jalmetec.isds.DmOperationsPortType", targetNamespace = "http://isds.jalmetec.cz/v20",
        serviceName = "dmOperationsWebService", portName = "DmOperationsPortType")
public class DmOperationsService implements DmOperationsPortType {

    @Resource
    private WebServiceContext ctx;
    private final IsdsServer server;

    DmOperationsService(IsdsServer server) {
        this.server = server;
    }

    private TDbOwnerInfo myBox() {
        return server.boxOf(ctx);
    }

    /** The message when the user's box received it (received true) or sent it; else null. */
    private Mailroom.Message find(String id, boolean received) {
        Mailroom.Message m = server.mailroom.get(id);
        if (m == null || (received ? m.recipient : m.sender) != myBox()) {
            return null;
        }
        return m;
    }

    @Override
    public void createMessage(TMessageEnvelopeSub dmEnvelope, TFilesArray dmFiles, Holder<String> dmID, Holder<TStatus> dmStatus) {
        TDbOwnerInfo recipient = server.findBox(dmEnvelope.getDbIDRecipient());
        if (recipient == null) {
            dmStatus.value = Mailroom.status("1214", "Adresát " + dmEnvelope.getDbIDRecipient() + " neexistuje.");
            return;
        }
        // Beyond checking that the recipient exists, this stub does not check the envelope or the
        // files, whereas ISDS rejects, for example, a message without a main document.
        dmID.value = server.mailroom.create(myBox(), recipient, dmEnvelope, dmFiles);
        dmStatus.value = Mailroom.ok();
    }

    @Override
    public void messageDownload(String dmID, Holder<TReturnedMessage> dmReturnedMessage, Holder<TStatus> dmStatus) {
        Mailroom.Message m = find(dmID, true);
        if (m == null) {
            dmStatus.value = Mailroom.notFound(dmID);
            return;
        }
        dmReturnedMessage.value = server.mailroom.toReturned(m);
        dmStatus.value = Mailroom.ok();
    }

    @Override
    public void signedMessageDownload(String dmID, Holder<byte[]> dmSignature, Holder<TStatus> dmStatus) {
        signed(find(dmID, true), dmID, dmSignature, dmStatus);
    }

    @Override
    public void signedSentMessageDownload(String dmID, Holder<byte[]> dmSignature, Holder<TStatus> dmStatus) {
        signed(find(dmID, false), dmID, dmSignature, dmStatus);
    }

    private void signed(Mailroom.Message m, String dmID, Holder<byte[]> dmSignature, Holder<TStatus> dmStatus) {
        if (m == null) {
            dmStatus.value = Mailroom.notFound(dmID);
            return;
        }
        try {
            dmSignature.value = server.mailroom.signedMessage(m);
            dmStatus.value = Mailroom.ok();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
