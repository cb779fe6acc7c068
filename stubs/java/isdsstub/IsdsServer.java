/*
 * Stand-in for the ISDS server (www.czebox.cz): a small HTTPS server on 127.0.0.1:443 that answers
 * the ISDS web services the client calls, from users listed in stubs/users.txt and messages kept in
 * memory for as long as it runs. Its keys come from stubs/make-certs.sh.
 */
package isdsstub;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import cz.jalmetec.isds.TDbOwnerInfo;
import cz.jalmetec.isds.TDbType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IsdsServer {

    static final String STORE_PASSWORD = "stubpass";

    private static IsdsServer running;

    /** Users by user name, each with the data box they belong to. */
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Mailroom mailroom;
    private final HttpsServer server;

    static class User {
        String name;
        String password;
        TDbOwnerInfo box = new TDbOwnerInfo();
    }

    /** Starts the stand-in once for this JVM, from the files under stubsDir. */
    public static synchronized IsdsServer start(File stubsDir) throws Exception {
        if (running == null) {
            running = new IsdsServer(stubsDir);
        }
        return running;
    }

    private IsdsServer(File stubsDir) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        for (String line : Files.readAllLines(new File(stubsDir, "users.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            User u = new User();
            u.name = f[0];
            u.password = f[1];
            u.box.setDbID(f[2]);
            u.box.setDbType(TDbType.fromValue(f[3]));
            u.box.setIc(f[4]);
            u.box.setFirmName(f[5]);
            u.box.setAdStreet(f[6]);
            u.box.setAdNumberInStreet(f[7]);
            u.box.setAdNumberInMunicipality(f[8]);
            u.box.setAdCity(f[9]);
            u.box.setAdZipCode(f[10]);
            users.put(u.name, u);
        }

        File certs = new File(stubsDir, "d");
        mailroom = new Mailroom(loadKeyStore(new File(certs, "zfo.p12")));

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeyStore(new File(certs, "tls.p12")), STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        publish("/DS/dx", new DmInfoService(this));
        publish("/DS/dz", new DmOperationsService(this));
        publish("/DS/df", new DataBoxSearchService(this));
        server.start();
    }

    private void publish(String path, Object service) {
        HttpContext ctx = server.createContext(path);
        // This stub accepts only logins with a name and password, while ISDS also offers logins
        // with a certificate.
        ctx.setAuthenticator(new BasicAuthenticator("ISDS") {
            @Override
            public boolean checkCredentials(String name, String password) {
                User u = users.get(name);
                return u != null && u.password.equals(password);
            }
        });
        Endpoint.create(service).publish(ctx);
    }

    static KeyStore loadKeyStore(File f) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream is = new FileInputStream(f);
        try {
            ks.load(is, STORE_PASSWORD.toCharArray());
        } finally {
            is.close();
        }
        return ks;
    }

    /** The box of the user who sent the current request. */
    TDbOwnerInfo boxOf(WebServiceContext ctx) {
        return users.get(((HttpPrincipal) ctx.getUserPrincipal()).getUsername()).box;
    }

    TDbOwnerInfo findBox(String dbID) {
        for (User u : users.values()) {
            if (u.box.getDbID().equals(dbID)) {
                return u.box;
            }
        }
        return null;
    }

    /** Usage: IsdsServer [stubs folder, default stubs] */
    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs"));
        System.out.println("ISDS stand-in listening on https://127.0.0.1:443/DS/ (dx, dz, df)");
    }
}
