/*
 * Part of the ISDS stand-in: the message information web service (/DS/dx).
 */
package isdsstub;

import cz.jalmetec.isds.DmInfoPortType;
import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TDelivery;
import cz.jalmetec.isds.TRecord;
import cz.jalmetec.isds.TRecordsArray;
import cz.jalmetec.isds.TReturnedMessage;
import cz.jalmetec.isds.TStatus;

import java.math.BigInteger;
import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceContext;

@WebService(endpointInterface = "cz.jalmetec.isds.DmInfoPortType", targetNamespace = "http://isds.jalmetec.cz/v20",
        serviceName = "dmInfoWebService", portName = "DmInfoPortType")
public class DmInfoService implements DmInfoPortType {

    @Resource
    private WebServiceContext ctx;
    private final IsdsServer server;

    DmInfoService(IsdsServer server) {
        this.server = server;
    }

    private TDbOwnerInfo myBox() {
        return server.boxOf(ctx);
    }

    /** The message when the user's box sent or received it, else null. */
    private Mailroom.Message find(String id) {
        Mailroom.Message m = server.mailroom.get(id);
        if (m == null || (m.sender != myBox() && m.recipient != myBox())) {
            return null;
        }
        return m;
    }

    @Override
    public void getListOfReceivedMessages(XMLGregorianCalendar dmFromTime, XMLGregorianCalendar dmToTime, BigInteger dmRecipientOrgUnitNum,
            String dmStatusFilter, BigInteger dmOffset, BigInteger dmLimit, Holder<TRecordsArray> dmRecords, Holder<TStatus> dmStatus) {
        // The time window, organisation unit and status filter are ignored in this stub, so every
        // message the box received is listed, unlike ISDS, which returns only the messages that
        // match them.
        List<Mailroom.Message> lst = server.mailroom.list(myBox(), true);
        // the recipient's login delivers what waits in the box
        for (Mailroom.Message m : lst) {
            server.mailroom.accept(m);
        }
        dmRecords.value = records(lst, dmOffset, dmLimit);
        dmStatus.value = Mailroom.ok();
    }

    @Override
    public void getListOfSentMessages(XMLGregorianCalendar dmFromTime, XMLGregorianCalendar dmToTime, BigInteger dmSenderOrgUnitNum,
            String dmStatusFilter, BigInteger dmOffset, BigInteger dmLimit, Holder<TRecordsArray> dmRecords, Holder<TStatus> dmStatus) {
        // The time window, organisation unit and status filter are ignored here as well, unlike
        // ISDS.
        dmRecords.value = records(server.mailroom.list(myBox(), false), dmOffset, dmLimit);
        dmStatus.value = Mailroom.ok();
    }

    /** The records from the offset'th (counted from 1) on, at most limit of them. */
    private TRecordsArray records(List<Mailroom.Message> lst, BigInteger offset, BigInteger limit) {
        TRecordsArray ret = new TRecordsArray();
        int from = Math.max(offset.intValue(), 1) - 1;
        int to = (int) Math.min(lst.size(), from + limit.min(BigInteger.valueOf(Integer.MAX_VALUE)).longValue());
        for (int i = from; i < to; i++) {
            TReturnedMessage m = server.mailroom.toReturned(lst.get(i));
            TRecord r = new TRecord();
            r.setDmID(m.getDmDm().getDmID());
            r.setDmSender(m.getDmDm().getDmSender());
            r.setDmSenderAddress(m.getDmDm().getDmSenderAddress());
            r.setDmAnnotation(m.getDmDm().getDmAnnotation());
            r.setDmPersonalDelivery(m.getDmDm().isDmPersonalDelivery());
            r.setDmAllowSubstDelivery(m.getDmDm().isDmAllowSubstDelivery());
            r.setDmDeliveryTime(m.getDmDeliveryTime());
            r.setDmAcceptanceTime(m.getDmAcceptanceTime());
            ret.getDmRecord().add(r);
        }
        return ret;
    }

    @Override
    public void getDeliveryInfo(String dmID, Holder<TDelivery> dmDelivery, Holder<TStatus> dmStatus) {
        Mailroom.Message m = find(dmID);
        if (m == null) {
            dmStatus.value = Mailroom.notFound(dmID);
            return;
        }
        // Only the two times and the status are filled in this stub, while the delivery info of
        // ISDS also carries the message envelope and its list of events.
        TDelivery d = new TDelivery();
        d.setDmDeliveryTime(m.deliveryTime);
        d.setDmAcceptanceTime(m.acceptanceTime);
        d.setDmMessageStatus(m.status);
        dmDelivery.value = d;
        dmStatus.value = Mailroom.ok();
    }

    @Override
    public void getSignedDeliveryInfo(String dmID, Holder<byte[]> dmSignature, Holder<TStatus> dmStatus) {
        Mailroom.Message m = find(dmID);
        if (m == null) {
            dmStatus.value = Mailroom.notFound(dmID);
            return;
        }
        try {
            dmSignature.value = server.mailroom.signedDeliveryInfo(m);
            dmStatus.value = Mailroom.ok();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public TStatus markMessageAsDownloaded(String dmID) {
        Mailroom.Message m = find(dmID);
        if (m == null || m.recipient != myBox()) {
            return Mailroom.notFound(dmID);
        }
        server.mailroom.markDownloaded(m);
        return Mailroom.ok();
    }
}
