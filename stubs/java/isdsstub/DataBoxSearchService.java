/*
 * Part of the ISDS stand-in: the data box search web service (/DS/df), over the boxes of
 * stubs/users.txt.
 */
package isdsstub;

import cz.jalmetec.isds.DataBoxSearchPortType;
import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TDbOwnersArray;
import cz.jalmetec.isds.TDbReqStatus;

import javax.jws.WebService;
import javax.xml.ws.Holder;

@WebService(endpointInterface = "cz.jalmetec.isds.DataBoxSearchPortType", targetNamespace = "http://isds.jalmetec.cz/v20",
        serviceName = "DataBoxSearch", portName = "DataBoxSearchPortType")
public class DataBoxSearchService implements DataBoxSearchPortType {

    private final IsdsServer server;

    DataBoxSearchService(IsdsServer server) {
        this.server = server;
    }

    private static TDbReqStatus status(String code, String message) {
        TDbReqStatus s = new TDbReqStatus();
        s.setDbStatusCode(code);
        s.setDbStatusMessage(message);
        return s;
    }

    /** Each field set in the query must match: the firm name by a part of it, the rest whole. */
    @Override
    public void findDataBox(TDbOwnerInfo q, Holder<TDbOwnersArray> dbResults, Holder<TDbReqStatus> dbStatus) {
        TDbOwnersArray found = new TDbOwnersArray();
        for (IsdsServer.User u : server.users.values()) {
            TDbOwnerInfo b = u.box;
            if ((q.getDbType() == null || q.getDbType() == b.getDbType())
                    && same(q.getDbID(), b.getDbID())
                    && same(q.getIc(), b.getIc())
                    && (q.getFirmName() == null || b.getFirmName().toLowerCase().contains(q.getFirmName().toLowerCase()))
                    && same(q.getAdCity(), b.getAdCity())
                    && same(q.getAdStreet(), b.getAdStreet())
                    && same(q.getAdNumberInStreet(), b.getAdNumberInStreet())
                    && same(q.getAdNumberInMunicipality(), b.getAdNumberInMunicipality())
                    && same(q.getAdZipCode(), b.getAdZipCode())) {
                found.getDbOwnerInfo().add(b);
            }
        }
        if (found.getDbOwnerInfo().isEmpty()) {
            dbStatus.value = status("5001", "Hledaná schránka nebyla nalezena.");
            return;
        }
        dbResults.value = found;
        dbStatus.value = status("0000", "Provedeno úspěšně.");
    }

    private static boolean same(String query, String value) {
        return query == null || query.equalsIgnoreCase(value);
    }

    /** dbState 1: the box exists and is open; 0: there is no such box. */
    @Override
    public void checkDataBox(String dbID, Boolean dbApproved, String dbExternRefNumber, Holder<Integer> dbState, Holder<TDbReqStatus> dbStatus) {
        // This stub answers only 1 or 0 and ignores dbApproved and dbExternRefNumber. The public
        // ISDS CheckDataBox service also reports separate states for boxes that exist but are
        // inaccessible.
        dbState.value = server.findBox(dbID) != null ? 1 : 0;
        dbStatus.value = status("0000", "Provedeno úspěšně.");
    }
}

