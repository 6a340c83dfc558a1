// Stand-in back end: the app's own servers (hosts under appvendor.example) can't be had here, so this small
// server on loopback takes their place. stubs/hosts maps those hosts to 127.0.0.1 (the JVM reads it through
// -Djdk.net.hosts.file), so the code's URLs stay as they are. Each part registers its endpoints in main().
// Outside hosts that are asked over HTTPS are served on port 443 with the certificate in KEY_STORE, which the
// test JVM trusts (stubs/truststore.p12, -Djavax.net.ssl.trustStore).
package backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The certificate (CN and SAN mobile-static.example) and its key, a PKCS12 keystore. */
    public static final String KEY_STORE = "stubs/backend/standin.p12";
    public static final String KEY_STORE_PASSWORD = "standin";
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        this(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** An HTTPS server with the certificate and key of the PKCS12 keystore. */
    public StandInServer(int port, File keyStore, String password) throws IOException, GeneralSecurityException {
        this(HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(context));
    }

    private StandInServer(HttpServer server) {
        this.server = server;
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public StandInServer handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the stand-in back end on port 80, and on 443 for HTTPS, with every endpoint the parts serve, until the
     * process ends.
     */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        AnalyticsEndpoint analytics = new AnalyticsEndpoint();
        NeptuneEndpoint neptune = new NeptuneEndpoint(new java.io.File(System.getProperty("neptune.dir", "neptune")));
        new StandInServer(80)
                .handle(CrashEndpoint.PATH, new CrashEndpoint())
                .handle(AnalyticsEndpoint.APP_PATH, analytics)
                .handle(AnalyticsEndpoint.SDK_PATH, analytics)
                .handle(NeptuneEndpoint.ACTIVATION_PATH, neptune)
                .handle(NeptuneEndpoint.MODULE_PATH, neptune)
                .handle(NeptuneEndpoint.UPDATE_PATH, neptune)
                .handle(NeptuneEndpoint.FILES_PATH, neptune)
                .handle(NeptuneEndpoint.REGISTER_PATH, neptune)
                .handle("/status.json", new FileEndpoint(new File(System.getProperty("measurement.status",
                        "stubs/backend/status.json"))))
                .start();
        new StandInServer(443, new File(KEY_STORE), KEY_STORE_PASSWORD)
                .handle("/avid-v2.js", new FileEndpoint(new File("stubs/backend/avid-v2.js")))
                .start();
        System.out.println("Stand-in back end listening on 127.0.0.1:80 and :443");
    }
}
