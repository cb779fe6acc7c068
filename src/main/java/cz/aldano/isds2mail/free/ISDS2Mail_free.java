/*
 * Free edition: sets the logger and license resource and leaves sent-message and receipt
 * processing empty, so doWork handles only received messages and the summary mail.
 */
package cz.aldano.isds2mail.free;

import cz.aldano.isdsclient.ISDSLoginFailure;

import org.apache.log4j.Logger;

public class ISDS2Mail_free extends ISDS2Mail_base {

    public ISDS2Mail_free() {
        logger = Logger.getLogger(ISDS2Mail_free.class);
    }

    @Override
    public void processSentMessages() throws ISDSLoginFailure, Exception {
    }

    @Override
    public void processReceipts() throws ISDSLoginFailure, Exception {
    }

    @Override
    public String getLicenseMessage() {
        return super.getLicenseMessage("license_free.utf8");
    }
}
