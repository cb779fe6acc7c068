/*
 * Manual runs of the ISDS client against the testing setup. Only main starts when the class is
 * launched; main1 to main3 run only if called or renamed. main logs in with a certificate file
 * plus passwords and lists received messages. main1 works offline: it parses a saved ZFO file and
 * prints its status, times, box IDs and hash. main2 and main3 send messages between test accounts
 * and read delivery info, attachment content or the signed copy. Each method sets up its own
 * provider or certificate store because each runs alone.
 */
package cz.aldano.isdsclient;

import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TDelivery;
import cz.jalmetec.isds.TReturnedMessage;
import cz.aldano.commons.crypto.bundledcerts.PostSignum;
import cz.aldano.commons.crypto.ssl.SSLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.security.KeyStore;
import java.security.Security;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class App {

    public static void main(String args[]) throws Exception {
        BasicConfigurator.configure();
        // The certificate store must be registered before the client opens its SSL connection.
        SSLHelper.registerSslKeystore(new PostSignum());
        // This overload also takes a PKCS#12 file path and its password, besides the user name and
        // password used in the other calls.
        ISDSClient c = ISDSClient.getInstance("user-a", "<password-alt>", "d/test.p12", "<password>", new ISDSClient.TestingSetup(), 1);
        c.getReceivedMessagesList();
    }

    public static void main1(String args[]) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyStore.getInstance("JKS");



        File f = new File("3.zfo");
        byte[] b;
        // The whole file is read into memory, and the stream is closed even if reading fails.
        try (FileInputStream is = new FileInputStream(f)) {
            b = IOUtils.toByteArray(is);
        }
        // The printed fields all come from the message that parseZfo builds from the raw bytes.
        TReturnedMessage msg = ZfoParser.parseZfo(b);
        System.out.println(msg.getDmMessageStatus());
        System.out.println(msg.getDmDeliveryTime());
        System.out.println(msg.getDmAcceptanceTime());
        System.out.println(msg.getDmDm().getDbIDRecipient());
        System.out.println(msg.getDmDm().getDbIDSender());
        System.out.println(msg.getDmHash());
    }

    public static void main2(String args[]) throws Exception {

        SSLHelper.registerSslKeystore(new PostSignum());

        BasicConfigurator.configure();
        // Level.ALL makes the client log everything it does during this run.
        Logger.getRootLogger().setLevel(Level.ALL);

        File[] f = {new File("/etc/passwd")};
        ISDSClient sender = ISDSClient.getInstance("user-a", "<password>", new ISDSClient.TestingSetup(), 1);
        String msg_id = null;
        // msg_id keeps the ID returned by the last send, and that ID is used for every query
        // below.
        for (int i = 0; i < 1; i++) {
            msg_id = sender.sendMessage("box-a", "Subject", f, true);
        }
        System.out.println(msg_id);
        // Delivery info is read once before and once after the receiver lists its messages, so the
        // two readings can be compared.
        TDelivery di1 = sender.getDeliveryInfo(msg_id);
        System.out.println(di1.getDmAcceptanceTime());
        System.out.println(di1.getDmDeliveryTime());
        ISDSClient receiver = ISDSClient.getInstance("user-b", "<password>", new ISDSClient.TestingSetup(), 1);

        receiver.getReceivedMessagesList();
        TDelivery di2 = sender.getDeliveryInfo(msg_id);
        System.out.println(di2.getDmAcceptanceTime());
        System.out.println(di2.getDmDeliveryTime());

        ISDSMessage msg = receiver.getMessage(msg_id);
        // Takes the first attached file's encoded content and writes the raw bytes to stdout;
        // get(0) throws if the message has no files.
        byte[] x = msg.getNativeMessage().getDmDm().getDmFiles().getDmFile().get(0).getDmEncodedContent();
        System.out.write(x);
    }

    public static void main3(String[] args) throws Exception {
        SSLHelper.registerSslKeystore(new PostSignum());

        File tmpfile1, tmpfile2;
        // Two temp files with fixed text serve as attachments.
        tmpfile1 = File.createTempFile("foo", ".txt");
        FileWriter w = new FileWriter(tmpfile1);
        w.append("this is test file 1");
        w.close();

        tmpfile2 = File.createTempFile("foo", ".txt");
        w = new FileWriter(tmpfile2);
        w.append("this is test file 2");
        w.close();

        ISDSClient client1, client2;
        client1 = ISDSClient.getInstance("user-a", "<password>", new ISDSClient.TestingSetup(), 1);
        client1.setVerbose(true);
        // The array overload sends both temp files in one message.
        String message_id = client1.sendMessage("box-a", "subject", new File[]{tmpfile1, tmpfile2}, false);

        Thread.sleep(10000);

        client2 = ISDSClient.getInstance("user-b", "<password-2>", new ISDSClient.TestingSetup(), 1);
        // The single-File overload sends one attachment.
        client2.sendMessage("box-b", "Subject", tmpfile1, true);

        // Delivery info for the first message is read through client1, then client2, then client1
        // again.
        System.out.println(client1.getDeliveryInfo(message_id).getDmAcceptanceTime());
        System.out.println(client1.getDeliveryInfo(message_id).getDmDeliveryTime());
        System.out.println(client2.getDeliveryInfo(message_id).getDmAcceptanceTime());
        System.out.println(client2.getDeliveryInfo(message_id).getDmDeliveryTime());
        System.out.println(client1.getDeliveryInfo(message_id).getDmAcceptanceTime());
        System.out.println(client1.getDeliveryInfo(message_id).getDmDeliveryTime());

        try (FileOutputStream zfo = new FileOutputStream("/tmp/kokot.zfo")) {
            // The signed message bytes are written unchanged to the output file.
            zfo.write(client2.getSignedMessage(message_id));
        }

        client1.release();

        System.out.println("ok");
    }

    /**
     * Builds "firm, street number" and "zip city" on two lines. Numbers "12" and "3" give "12/3".
     * With an empty street number, "12/" ends with "/", so the slash is dropped and "12" remains.
     * Zip "11000" becomes "110 00", and any zip shorter than three characters makes substring
     * throw.
     */
    private static String constructAddress(TDbOwnerInfo i) {
        String sn = String.format("%s/%s", i.getAdNumberInMunicipality(), i.getAdNumberInStreet()).trim();
        // drop the separator when one of the house numbers is missing
        if (sn.startsWith("/") || sn.endsWith("/")) {
            sn = sn.replace("/", "").trim();
        }
        return String.format("%s, %s %s\n%s  %s",
                i.getFirmName(),
                i.getAdStreet(),
                sn,
                i.getAdZipCode().substring(0, 3) + " " + i.getAdZipCode().substring(3),
                i.getAdCity());
    }
}
