// Stand-in of the crash report server: /report.php keeps each report it receives.
package backend;

import org.apache.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Takes POST /report.php?p=&lt;base64url&gt; with the report as the body. A report with its p
 * value and a body is kept and answered 200; anything else is answered 400.
 */
public class CrashEndpoint implements HttpHandler {

    public static final String PATH = "/report.php";

    /** A report received: the decoded p value, the body and the User-Agent. */
    public static class Report {
        public final String host;
        public final String params;
        public final byte[] body;
        public final String userAgent;

        Report(String host, String params, byte[] body, String userAgent) {
            this.host = host;
            this.params = params;
            this.body = body;
            this.userAgent = userAgent;
        }
    }

    private final List<Report> reports = new ArrayList<Report>();

    public synchronized List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
        String p = param(exchange.getRequestURI().getRawQuery(), "p");
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod()) && p != null && body.length > 0) {
            try {
                String params = new String(Base64.getUrlDecoder().decode(p), "UTF-8");
                synchronized (this) {
                    reports.add(new Report(exchange.getRequestHeaders().getFirst("Host"), params, body,
                            exchange.getRequestHeaders().getFirst("User-Agent")));
                }
                status = 200;
            } catch (IllegalArgumentException e) {
                // not base64url: refused
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

}
