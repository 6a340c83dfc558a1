package org.quaroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.schema.ConfigTable;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.apache.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaroro.client.base.EncodedKey;
import org.quaroro.client.base.ReportRequest;
import org.quaroro.client.compress.CompressedInputStream;
import org.quaroro.client.io.KeyedOutputStream;
import org.quaroro.client.parser.BaseParser;
import org.quaroro.client.parser.FlatBufferParser;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    private static final AtomicInteger reported = new AtomicInteger();
    private static final MetricsListener COUNTER = new MetricsListener() {
        @Override
        public void onMetrics(RequestMetrics metrics) {
            reported.incrementAndGet();
        }
    };

    private final Context context = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Client.addListener(COUNTER);
        reported.set(0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static class Get extends ParamsRequest {
        final String path;
        Get(String path) { this.path = path; }
        @Override public String getPath() { return path; }
        @Override public String getAppId() { return "test"; }
        @Override protected Map<String, String> getParams() {
            Map<String, String> p = new HashMap<String, String>();
            p.put("k", "v w");
            return p;
        }
    }

    static class Text extends BaseParser<String> {
        @Override public Result<String> parse(Response resp) {
            try {
                return new Result<String>(resp.body().string());
            } catch (Exception e) {
                return new Result<String>(-3);
            }
        }
    }

    static class Report extends ReportRequest {
        final String path;
        final byte[] publicKey;
        Report(Context context, String path, byte[] publicKey) {
            super(context, "test");
            this.path = path;
            this.publicKey = publicKey;
        }
        @Override protected boolean addHeaders(com.google.a.a_2 fbb) {
            int device = writeDeviceInfo(fbb);
            int request = writeRequest(fbb, new EncodedKey((byte) 1, publicKey));
            fbb.finish(request == 0 ? device : request);
            return true;
        }
        @Override public byte getVersion() { return 7; }
        @Override public String getPath() { return path; }
        @Override public byte[] getSecretKey() { return new byte[]{1, 2}; }
        @Override public String getNetworkType(Context c) { return "wifi"; }
        @Override public String getDeviceId() { return "device"; }
        @Override public String getSimInfo(Context c) { return "sim"; }
        @Override public String getOperator(Context c) { return "op"; }
        @Override public String getBrand() { return "brand"; }
        @Override protected boolean getDisplayFlag() { return false; }
        @Override public List<String> getHosts(Context c) { return Collections.singletonList("host"); }
    }

    static class Config extends FlatBufferParser<String> {
        Config(Context context) { super(context); }
        @Override protected String decode(ByteBuffer buff) {
            ConfigTable table = ConfigTable.getRootAsConfig(buff);
            return table.getName() + ":" + table.getCount();
        }
    }

    /** The reply frame: type, length, CRC32 of the payload, payload (keyed raw deflate). */
    private static byte[] frame(byte type, byte version, byte[] payload) throws Exception {
        ByteArrayOutputStream keyed = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(new KeyedOutputStream(keyed, version), new Deflater(9, true));
        out.write(payload);
        out.close();
        byte[] body = keyed.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(body);
        return new Buffer().writeByte(type).writeInt(body.length).writeInt((int) crc.getValue()).write(body).readByteArray();
    }

    private static byte[] configTable(String name, int count) {
        FlatBufferBuilder fbb = new FlatBufferBuilder();
        int s = fbb.createString(name);
        fbb.startTable(2);
        fbb.addOffset(0, s, 0);
        fbb.addInt(1, count, 0);
        fbb.finish(fbb.endTable());
        return fbb.sizedByteArray();
    }

    private Report report() throws Exception {
        byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        return new Report(context, server.url("/report").toString(), key);
    }

    @Test
    public void getWithParamsReachesServer() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        Result<String> result = new Client<String>(context, new Get(server.url("/q").toString()), new Text()).execute();
        assertEquals(0, result.code);
        assertEquals(200, result.status);
        assertEquals("hello", result.result);
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("v w", recorded.getRequestUrl().queryParameter("k"));
        assertEquals(1, reported.get());
    }

    @Test
    public void reportPostRoundTrip() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(frame((byte) 4, (byte) 7, configTable("ok", 3)))));
        Result<String> result = new Client<String>(context, report(), new Config(context)).execute();
        assertEquals(0, result.code);
        assertEquals("ok:3", result.result);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(server.takeRequest().getBody().readByteArray()));
        assertEquals(4, in.readByte());
        byte[] body = new byte[in.readInt()];
        int crc = in.readInt();
        in.readFully(body);
        CRC32 check = new CRC32();
        check.update(body);
        assertEquals(crc, (int) check.getValue());
        byte[] packet = IOUtils.toByteArray(new CompressedInputStream(new ByteArrayInputStream(body), (byte) 7));
        assertTrue(packet.length > 0);
        assertEquals(1, reported.get());
    }

    @Test
    public void errorsGiveTheirCodesAndReportOnce() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        Result<String> notFound = new Client<String>(context, new Get(server.url("/q").toString()), new Text()).execute();
        assertEquals(-2, notFound.code);
        assertEquals(404, notFound.status);
        assertEquals(1, reported.get());

        byte[] broken = frame((byte) 4, (byte) 7, configTable("ok", 3));
        broken[6] ^= 1; // the CRC no longer matches
        server.enqueue(new MockResponse().setBody(new Buffer().write(broken)));
        assertEquals(-3, new Client<String>(context, report(), new Config(context)).execute().code);
        assertEquals(2, reported.get());

        String refused = server.url("/q").toString();
        server.shutdown();
        assertEquals(-1, new Client<String>(context, new Get(refused), new Text()).execute().code);
        assertEquals(3, reported.get());
    }
}
