// Stand-in back end: the app's own servers (hosts under appvendor.example) can't be had here, so this small
// server on loopback takes their place. stubs/hosts maps those hosts to 127.0.0.1 (the JVM reads it through
// -Djdk.net.hosts.file), so the code's URLs stay as they are. Each part registers its endpoints in main().
package backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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

    /** Starts the stand-in back end on port 80 with every endpoint the parts serve, until the process ends. */
    public static void main(String[] args) throws IOException {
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
                .start();
        System.out.println("Stand-in back end listening on 127.0.0.1:80");
    }
}
