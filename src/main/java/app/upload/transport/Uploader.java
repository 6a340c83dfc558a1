package app.upload.transport;

import android.util.Base64;

import app.alex.Alex;
import app.alex.InfoDelegate;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;
import okio.BufferedSink;

import org.c.a.device.ByteCodec;
import org.json.JSONArray;
import org.json.JSONObject;
import org.quaroro.client.Client;
import org.quaroro.client.ClientException;
import org.quaroro.client.ResponseCallback;
import org.quaroro.client.Result;
import org.quaroro.client.base.ApiRequest;
import org.quaroro.client.parser.BaseParser;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.DeviceSnapshot;
import org.zenlatec.analytics.biz.core.domain.EventSession;

/**
 * Uploads events (and device reports) as one JSON batch by POST through the app's HTTP client:
 * the ad SDK's ("StarkSDK") events to the config's biz URL, the others to its report URL. The
 * callback gets the client's result code: 0 sent, -1 no connection, -2 refused by the server,
 * -3 a reply that does not read.
 */
public class Uploader {

    public interface UploadCallback {
        void onResult(int code);
    }

    private volatile boolean uploading;

    public static Uploader create() {
        return new Uploader();
    }

    public boolean isBusy() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /** Sends events that were never stored, without taking the upload lock. */
    public void upload(List<AppEvent> events, InfoDelegate config, UploadCallback callback) {
        send(urlFor(events, config), batch(events, config, null), callback);
    }

    /** Sends a stored session; the lock stays taken until the callback releases it. */
    public void upload(List<AppEvent> events, InfoDelegate config, EventSession session, UploadCallback callback) {
        uploading = true;
        send(urlFor(events, config), batch(events, config, session), callback);
    }

    /** Sends a device snapshot, with the reason it was taken. */
    public void uploadDevice(DeviceSnapshot snapshot, int type, InfoDelegate config, UploadCallback callback) {
        try {
            JSONObject device = new JSONObject();
            for (Map.Entry<String, String> field : snapshot.getFields().entrySet()) {
                device.put(field.getKey(), field.getValue());
            }
            device.put("type", type);
            device.put("time", snapshot.getTime());
            JSONObject batch = batch(null, config, null);
            batch.put("device", device);
            send(config.getReportUrl(), batch, callback);
        } catch (Exception e) {
            callback.onResult(-3);
        }
    }

    private static String urlFor(List<AppEvent> events, InfoDelegate config) {
        boolean sdk = !events.isEmpty() && "StarkSDK".equals(events.get(0).getModuleName());
        return sdk ? config.getBizUrl() : config.getReportUrl();
    }

    private static JSONObject batch(List<AppEvent> events, InfoDelegate config, EventSession session) {
        JSONObject batch = new JSONObject();
        try {
            batch.put("app_key", config.getAppKey());
            batch.put("device_id", config.getDeviceId());
            batch.put("version_code", config.getVersionCode());
            batch.put("channel", config.getChannel());
            batch.put("sdk_version", config.getSdkVersion());
            if (session != null) {
                batch.put("session", session.getSessionToken());
            }
            JSONArray list = new JSONArray();
            if (events != null) {
                for (AppEvent event : events) {
                    list.put(toJson(event));
                }
            }
            batch.put("events", list);
        } catch (Exception e) {
        }
        return batch;
    }

    /**
     * Stored events (id above 0) already hold their value as Base64 of the encoded bytes; others
     * are encoded the same way here.
     */
    private static JSONObject toJson(AppEvent event) throws Exception {
        String value = event.getEventValue();
        if (event.getId() <= 0 && value != null) {
            value = Base64.encodeToString(ByteCodec.encode(value.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        JSONObject json = new JSONObject();
        json.put("id", event.getId());
        json.put("event", event.getEventName());
        json.put("module", event.getModuleName());
        json.put("time", event.getTime());
        json.put("value", value);
        json.put("network", event.getNetworkType());
        json.put("upload_type", event.getUploadType());
        json.put("from", event.getFromId());
        json.put("session", event.getSessionID());
        json.put("version_code", event.getVersionCode());
        json.put("version_name", event.getVersionName());
        json.put("channel", event.getChannel());
        json.put("strategy", event.getStrategyId());
        return json;
    }

    private static void send(String url, JSONObject batch, final UploadCallback callback) {
        Client<Boolean> client = new Client<Boolean>(Alex.getContext(), new UploadRequest(url, batch), new ReplyParser());
        client.enqueue(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Result<Boolean> result) {
                callback.onResult(result.code);
            }

            /** The client's error for a refusing status is a ClientException. */
            @Override
            public void onError(Exception e) {
                callback.onResult(e instanceof ClientException ? -2 : -1);
            }
        });
    }

    private static class UploadRequest extends ApiRequest {
        private final String url;
        private final byte[] body;

        UploadRequest(String url, JSONObject batch) {
            this.url = url;
            this.body = batch.toString().getBytes();
        }

        @Override
        public String getPath() {
            return url;
        }

        @Override
        public String getAppId() {
            return "xalex";
        }

        @Override
        public MediaType mediaType() {
            return MediaType.parse("application/json; charset=utf-8");
        }

        @Override
        public long contentLength() {
            return body.length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            sink.write(body);
        }
    }

    /** The server answers {"code":0} for a batch it kept. */
    private static class ReplyParser extends BaseParser<Boolean> {
        @Override
        public Result<Boolean> parse(Response response) {
            try {
                if (new JSONObject(response.body().string()).getInt("code") == 0) {
                    return new Result<Boolean>(true);
                }
            } catch (Exception e) {
            }
            return new Result<Boolean>(-3);
        }
    }
}
