// Stands in for the outside HTTP(S) servers the app calls: the cloud platform, TPNS push
// registration and the release-notes server. All run in this process on 127.0.0.1.
package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    /** Key store with the servers' key pair, made by stubs/make-keystore.sh. */
    public static final String KEYSTORE = "stubs.keystore";
    public static final String KEYSTORE_PASSWORD = "stubs.keystore.password";

    // Ports as CloudServiceConfig (prod and stag), TPNSManager and VersionManager name them.
    public static final int YSX_PORT = 30009;
    public static final int IPC2_PORT = 30010;
    public static final int IPC_PORT = 30011;
    public static final int TPNS_HTTPS_PORT = 7380;
    public static final int TPNS_HTTP_PORT = 7379;
    public static final int RELEASES_PORT = 80;

    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;

    public static synchronized void start() throws IOException {
        if (!servers.isEmpty()) {
            return;
        }
        SSLContext ssl = sslContext();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            https(YSX_PORT, ssl, "/apis/v1/", new CloudServer.Handler(CloudServer.YSX));
            https(IPC2_PORT, ssl, "/apis/v1/", new CloudServer.Handler(CloudServer.IPC2));
            https(IPC_PORT, ssl, "/apis/v1/", new CloudServer.Handler(CloudServer.IPC));
            https(TPNS_HTTPS_PORT, ssl, "/tpns", new TpnsServer.Handler());
            http(TPNS_HTTP_PORT, "/tpns", new TpnsServer.Handler());
            http(RELEASES_PORT, "/releasenotes", new ReleaseNotesServer.Handler());
        } catch (IOException e) {
            stop();
            throw e;
        }
        log("started on 127.0.0.1: " + YSX_PORT + ", " + IPC2_PORT + ", " + IPC_PORT + " (cloud), "
                + TPNS_HTTPS_PORT + ", " + TPNS_HTTP_PORT + " (tpns), " + RELEASES_PORT + " (release notes)");
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Forgets every account, device, event, registration and note. */
    public static void reset() {
        CloudServer.reset();
        TpnsServer.reset();
        ReleaseNotesServer.reset();
    }

    public static void main(String[] args) throws IOException {
        start();
        // the server threads keep the JVM running
    }

    private static void https(int port, SSLContext ssl, String path, HttpHandler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        add(server, path, handler);
    }

    private static void http(int port, String path, HttpHandler handler) throws IOException {
        add(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), path, handler);
    }

    private static void add(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, handler);
        server.setExecutor(pool);
        server.start();
        servers.add(server);
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty(KEYSTORE, "target/stub-keys/server.p12");
        char[] password = System.getProperty(KEYSTORE_PASSWORD, "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException("key store " + path + ": " + e, e);
        }
    }

    static void log(String msg) {
        // plain stdout: android.util.Log needs the Android runtime, which main() does not have
        System.out.println("StubServers: " + msg);
    }
}
