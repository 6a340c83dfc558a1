// Stand-in of the analytics upload servers (s. and sbiz.appvendor.example): keeps each event it receives.
package backend;

import org.apache.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.c.a.device.ByteCodec;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes POST /v4/r/w (app events) and /v4/s/w (ad SDK events) with the Uploader's JSON batch:
 * {"app_key", "device_id", "version_code", "channel", "session", "events": [{"id", "event",
 * "module", "time", "value", ...}], "device": {...}}. An event's "value" is Base64 of the encoded
 * JSON of its parameters. Each event is kept, logged one line each, and the batch is answered
 * 200 {"code":0}; a body that does not read is answered 400.
 */
public class AnalyticsEndpoint implements HttpHandler {

    public static final String APP_PATH = "/v4/r/w";
    public static final String SDK_PATH = "/v4/s/w";

    /** An event received: where it came in, its module, id and parameters. */
    public static class Event {
        public final String host;
        public final String path;
        public final String module;
        public final int id;
        public final JSONObject params;

        Event(String host, String path, String module, int id, JSONObject params) {
            this.host = host;
            this.path = path;
            this.module = module;
            this.id = id;
            this.params = params;
        }

        @Override
        public String toString() {
            return "analytics event " + host + path + " module=" + module + " id=" + id + " params=" + params;
        }
    }

    private final List<Event> events = new ArrayList<Event>();
    private final List<JSONObject> devices = new ArrayList<JSONObject>();

    public synchronized List<Event> events() {
        return new ArrayList<Event>(events);
    }

    public synchronized List<JSONObject> devices() {
        return new ArrayList<JSONObject>(devices);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONObject batch = new JSONObject(new String(body, "UTF-8"));
                List<Event> received = new ArrayList<Event>();
                JSONArray list = batch.optJSONArray("events");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject event = list.getJSONObject(i);
                    byte[] value = ByteCodec.decode(Base64.getDecoder().decode(event.getString("value")));
                    received.add(new Event(host, path, event.getString("module"), event.getInt("event"),
                            new JSONObject(new String(value, "UTF-8"))));
                }
                synchronized (this) {
                    for (Event event : received) {
                        System.out.println(event);
                        events.add(event);
                    }
                    if (batch.has("device")) {
                        System.out.println("analytics device " + host + path + " " + batch.get("device"));
                        devices.add(batch.getJSONObject("device"));
                    }
                }
                status = 200;
            } catch (Exception e) {
                // not a batch: refused
            }
        }
        byte[] reply = status == 200 ? "{\"code\":0}".getBytes("UTF-8") : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
        }
        exchange.close();
    }

}
