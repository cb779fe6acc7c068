package cz.aldano.isds2mail.free;

public class Tools {
    /**
     * Converts original filename of the message, and message ID into file name which will be used to save the message.
     * @param fn Original filename of message
     * @param msgID MessageID of the message
     * @return Filename
     */
    public static String getMessageFileName(String fn, String msgID) {
        if (!Config.appendMessageNumber) {
            return fn;
        }

        // The ID goes before the last extension: "report.pdf" with "123" gives "report_123.pdf",
        // and "report" gives "report_123".
        int idx = fn.lastIndexOf(".");

        if (idx!=-1) {
            return  String.format("%s_%s.%s", fn.substring(0,idx), msgID, fn.substring(idx+1));
        } else {
            return String.format("%s_%s", fn, msgID);
        }
    }
}
