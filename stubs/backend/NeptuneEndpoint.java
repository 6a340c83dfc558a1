// Stand-in of the remote-config and update servers (r. and u.appvendor.example): answers from the folder it is given.
package backend;

import org.apache.io.IOUtils;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.quaroro.client.compress.CompressedInputStream;
import org.quaroro.client.io.KeyedOutputStream;

/**
 * Serves org.welmero's requests from a folder:
 * <ul>
 * <li>POST /v1/r/ra (activation): answers activation.properties (client, identifier, channel, token,
 * upload_url, sp_rate, schedule_url, referrer, source, register_url, secondary_delay, flags); with no
 * referrer there, the request's referrer is answered.</li>
 * <li>POST /v2/c/u (module config): for each module asked for whose modules/&lt;name&gt;.properties holds a
 * newer "@version" than the one sent, the module with its "@interval" and its other keys (key=value
 * is merged into the module's slot; a key "-key" is removed from it).</li>
 * <li>POST /v3/f/u (update list): each file of files/ as an item (name, last-modified seconds as its
 * version, md5, length, url /files/&lt;name&gt; on the host asked, empty extra and description), the list's token and
 * update.properties' "interval" (default 3600), and each app it names ("app.&lt;package&gt;=&lt;versionCode&gt; &lt;url&gt;")
 * as an entry; "label.&lt;file&gt;" and "flag.&lt;file&gt;" there set a file's folder and flag.</li>
 * <li>GET /files/&lt;name&gt;: the file.</li>
 * <li>POST /v1/r/reg (the register URL an activation hands out): answers an activation with no fields.</li>
 * </ul>
 * Requests are read as org.quaroro's CompressedRequest frames them (type, length, CRC32, deflated
 * keyed flatbuffer) and answered in the frame FlatBufferParser reads. A request that does not read
 * gets 400. Each request's path and what it asked is kept.
 */
public class NeptuneEndpoint implements HttpHandler {

    public static final String ACTIVATION_PATH = "/v1/r/ra";
    public static final String MODULE_PATH = "/v2/c/u";
    public static final String UPDATE_PATH = "/v3/f/u";
    public static final String FILES_PATH = "/files/";
    public static final String REGISTER_PATH = "/v1/r/reg";

    /** The key version org.welmero's requests write (BaseRequest.getVersion). */
    private static final byte VERSION = 1;

    private final File root;
    private final List<String> requests = new ArrayList<String>();

    public NeptuneEndpoint(File root) {
        this.root = root;
    }

    /** What each request asked, in order: "path from=.. referrer=..", "path modules=name:version,..", "path token=..". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private synchronized void keep(String line) {
        requests.add(line);
        System.out.println("neptune " + line);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(FILES_PATH)) {
                File file = new File(new File(root, "files"), path.substring(FILES_PATH.length()));
                if (!file.isFile() || !file.getParentFile().equals(new File(root, "files"))) {
                    reply(exchange, 404, new byte[0]);
                } else {
                    keep(path);
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            byte[] frame = IOUtils.toByteArray(exchange.getRequestBody());
            ByteBuffer request = unframe(frame);
            byte[] answer;
            if (path.equals(ACTIVATION_PATH)) {
                answer = activation(request);
            } else if (path.equals(MODULE_PATH)) {
                answer = modules(request);
            } else if (path.equals(REGISTER_PATH)) {
                answer = register(request);
            } else if (path.equals(UPDATE_PATH)) {
                answer = updates(request, exchange.getRequestHeaders().getFirst("Host"));
            } else {
                reply(exchange, 404, new byte[0]);
                return;
            }
            reply(exchange, 200, frame(frame[0], answer));
        } catch (Exception e) {
            reply(exchange, 400, new byte[0]);
        }
    }

    private byte[] activation(ByteBuffer request) throws IOException {
        Reader table = new Reader().at(request);
        String from = table.string(1);
        String referrer = table.string(2);
        keep(ACTIVATION_PATH + " from=" + from + " referrer=" + referrer);
        Properties p = load(new File(root, "activation.properties"));
        FlatBufferBuilder b = new FlatBufferBuilder();
        String answerReferrer = p.getProperty("referrer", referrer);
        int[] strings = new int[11];
        String[] keys = {"referrer", "source", null, "register_url", "client", "identifier", "channel", "token",
                "upload_url", null, "schedule_url"};
        for (int i = 0; i < keys.length; i++) {
            String value = i == 0 ? answerReferrer : keys[i] == null ? null : p.getProperty(keys[i]);
            strings[i] = value == null ? 0 : b.createString(value);
        }
        b.startTable(12);
        b.addLong(9, Long.parseLong(p.getProperty("sp_rate", "0")), 0L);
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != 0) {
                b.addOffset(i, strings[i], 0);
            }
        }
        b.addInt(2, Integer.parseInt(p.getProperty("secondary_delay", "0")), 0);
        b.addInt(11, Integer.parseInt(p.getProperty("flags", "0")), 0);
        b.finish(b.endTable());
        return b.sizedByteArray();
    }

    private byte[] register(ByteBuffer request) {
        Reader table = new Reader().at(request);
        keep(REGISTER_PATH + " device=" + table.string(4) + " dimensions=" + table.vectorLength(3));
        FlatBufferBuilder b = new FlatBufferBuilder();
        b.startTable(12);
        b.finish(b.endTable());
        return b.sizedByteArray();
    }

    private byte[] modules(ByteBuffer request) throws IOException {
        Reader table = new Reader().at(request);
        FlatBufferBuilder b = new FlatBufferBuilder();
        List<Integer> entries = new ArrayList<Integer>();
        StringBuilder asked = new StringBuilder();
        int count = table.vectorLength(1);
        for (int i = 0; i < count; i++) {
            Reader module = table.vectorTable(1, i);
            String name = module.string(0);
            long version = module.longAt(1);
            asked.append(name).append(':').append(version).append(',');
            File file = new File(new File(root, "modules"), name + ".properties");
            if (!file.isFile()) {
                continue;
            }
            Properties p = load(file);
            long served = Long.parseLong(p.getProperty("@version", "1"));
            if (served <= version) {
                continue;
            }
            List<Integer> items = new ArrayList<Integer>();
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith("@")) {
                    continue;
                }
                boolean remove = key.startsWith("-");
                int keyOffset = b.createString(remove ? key.substring(1) : key);
                int labelOffset = b.createString(p.getProperty(key));
                int actionOffset = b.createString(remove ? "1" : "0");
                b.startTable(3);
                b.addOffset(2, actionOffset, 0);
                b.addOffset(1, labelOffset, 0);
                b.addOffset(0, keyOffset, 0);
                items.add(b.endTable());
            }
            int itemsVector = vector(b, items);
            int nameOffset = b.createString(name);
            b.startTable(4);
            b.addLong(1, served, 0L);
            b.addOffset(3, itemsVector, 0);
            b.addInt(2, Integer.parseInt(p.getProperty("@interval", "3600")), 0);
            b.addOffset(0, nameOffset, 0);
            entries.add(b.endTable());
        }
        keep(MODULE_PATH + " modules=" + asked);
        int entriesVector = vector(b, entries);
        int token = b.createString("rc-" + entries.size());
        b.startTable(4);
        b.addOffset(2, entriesVector, 0);
        b.addInt(1, entries.size(), 0);
        b.addOffset(0, token, 0);
        b.finish(b.endTable());
        return b.sizedByteArray();
    }

    private byte[] updates(ByteBuffer request, String host) throws Exception {
        Reader table = new Reader().at(request);
        keep(UPDATE_PATH + " token=" + table.string(1));
        Properties p = load(new File(root, "update.properties"));
        FlatBufferBuilder b = new FlatBufferBuilder();
        List<Integer> items = new ArrayList<Integer>();
        File[] files = new File(root, "files").listFiles();
        StringBuilder token = new StringBuilder();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                long version = file.lastModified() / 1000;
                token.append(file.getName()).append(version);
                int key = b.createString(file.getName());
                int label = b.createString(p.getProperty("label." + file.getName(), ""));
                int url = b.createString("http://" + host + FILES_PATH + file.getName());
                int md5 = b.createString(hex(MessageDigest.getInstance("MD5").digest(data)));
                int empty = b.createString("");
                b.startTable(9);
                b.addOffset(8, empty, 0);
                b.addOffset(7, empty, 0);
                b.addLong(1, version, 0L);
                b.addOffset(5, md5, 0);
                b.addOffset(4, url, 0);
                b.addOffset(3, label, 0);
                b.addOffset(0, key, 0);
                b.addInt(6, data.length, 0);
                b.addByte(2, Byte.parseByte(p.getProperty("flag." + file.getName(), "0")), 0);
                items.add(b.endTable());
            }
        }
        List<Integer> entries = new ArrayList<Integer>();
        for (String key : p.stringPropertyNames()) {
            if (!key.startsWith("app.")) {
                continue;
            }
            String[] app = p.getProperty(key).trim().split("\\s+");
            token.append(key).append(p.getProperty(key));
            int pkg = b.createString(key.substring(4));
            int url = b.createString(app.length > 1 ? app[1] : "");
            b.startTable(3);
            b.addOffset(2, url, 0);
            b.addInt(1, Integer.parseInt(app[0]), 0);
            b.addOffset(0, pkg, 0);
            entries.add(b.endTable());
        }
        int entriesVector = vector(b, entries);
        int itemsVector = vector(b, items);
        int name = b.createString(hex(MessageDigest.getInstance("MD5").digest(token.toString().getBytes("UTF-8"))));
        b.startTable(4);
        b.addOffset(3, itemsVector, 0);
        b.addOffset(2, entriesVector, 0);
        b.addInt(1, Integer.parseInt(p.getProperty("interval", "3600")), 0);
        b.addOffset(0, name, 0);
        b.finish(b.endTable());
        return b.sizedByteArray();
    }

    private static int vector(FlatBufferBuilder b, List<Integer> tables) {
        int[] offsets = new int[tables.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = tables.get(i);
        }
        return b.createVectorOfTables(offsets);
    }

    /** The request's flatbuffer: after type, length and CRC32, the deflated keyed body. */
    private static ByteBuffer unframe(byte[] frame) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        in.readByte();
        int length = in.readInt();
        int crc = in.readInt();
        byte[] body = new byte[length];
        in.readFully(body);
        CRC32 check = new CRC32();
        check.update(body);
        if ((int) check.getValue() != crc) {
            throw new IOException("bad crc");
        }
        return ByteBuffer.wrap(IOUtils.toByteArray(new CompressedInputStream(new ByteArrayInputStream(body), VERSION)))
                .order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The reply frame: the request's type, the length, CRC32, then the deflated keyed flatbuffer. */
    private static byte[] frame(byte type, byte[] flatbuffer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        DeflaterOutputStream out = new DeflaterOutputStream(new KeyedOutputStream(bytes, VERSION), deflater);
        out.write(flatbuffer);
        out.finish();
        deflater.end();
        byte[] body = bytes.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(body);
        ByteBuffer frame = ByteBuffer.allocate(9 + body.length);
        frame.put(type).putInt(body.length).putInt((int) crc.getValue()).put(body);
        return frame.array();
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    private static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte x : data) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Field reads of a request table. */
    private static final class Reader extends Table {
        Reader at(ByteBuffer bb) {
            __reset(bb.getInt(bb.position()) + bb.position(), bb);
            return this;
        }

        String string(int slot) {
            int o = __offset(4 + slot * 2);
            return o != 0 ? __string(o + bb_pos) : null;
        }

        long longAt(int slot) {
            int o = __offset(4 + slot * 2);
            return o != 0 ? bb.getLong(o + bb_pos) : 0L;
        }

        int vectorLength(int slot) {
            int o = __offset(4 + slot * 2);
            return o != 0 ? __vector_len(o) : 0;
        }

        Reader vectorTable(int slot, int i) {
            Reader r = new Reader();
            r.__reset(__indirect(__vector(__offset(4 + slot * 2)) + i * 4), bb);
            return r;
        }
    }
}
