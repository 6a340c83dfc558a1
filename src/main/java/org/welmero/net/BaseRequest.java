package org.welmero.net;

import android.content.Context;
import android.util.Base64;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.Collections;
import java.util.List;

import org.bridevo.prefs.DeviceInfo;
import org.quaroro.client.base.EncodedKey;
import org.quaroro.client.base.ReportRequest;
import org.welmero.bean.ServerConfig;
import org.welmero.extention.PlanetNeptune;

/**
 * A Neptune request: the device report as header plus the request's own table, posted to the
 * absolute url getServerUrl gives. The key block is wrapped with the configured server key.
 */
public abstract class BaseRequest extends ReportRequest {

    private final String requestTag;

    public BaseRequest(Context context, String requestTag, String appId) {
        super(context, appId);
        this.requestTag = requestTag;
    }

    public abstract String getServerUrl();

    /** Writes and finishes the request's table; false aborts the request. */
    public abstract boolean writeBody(FlatBufferBuilder builder);

    public abstract byte getProtocolType();

    protected static ServerConfig getServers() {
        return PlanetNeptune.getInstance().getConfig().c();
    }

    /** The device report, its key block wrapped with the server's public key. */
    public int writeHeader(FlatBufferBuilder builder) {
        byte[] key = Base64.decode(getServers().publicKey, Base64.DEFAULT);
        return writeRequest((com.google.a.a_2) builder, new EncodedKey((byte) 1, key));
    }

    /** Extra text after the finished table; the one caller (RegisterJob) has none to add. */
    protected void writeExtra(FlatBufferBuilder builder, String extra) {
    }

    public String getRequestTag() {
        return requestTag;
    }

    @Override
    protected boolean addHeaders(com.google.a.a_2 fbb) {
        return writeBody(fbb);
    }

    @Override
    public String getPath() {
        return getServerUrl();
    }

    @Override
    public byte getType() {
        return getProtocolType();
    }

    @Override
    public byte getVersion() {
        return 1;
    }

    @Override
    public byte[] getSecretKey() {
        return null;
    }

    @Override
    public String getNetworkType(Context context) {
        return null;
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo.getDeviceId(getContext());
    }

    @Override
    public String getSimInfo(Context context) {
        return null;
    }

    @Override
    public String getOperator(Context context) {
        return null;
    }

    @Override
    public String getBrand() {
        return DeviceInfo.getChannel(getContext());
    }

    @Override
    protected boolean getDisplayFlag() {
        return false;
    }

    @Override
    public List<String> getHosts(Context context) {
        return Collections.singletonList(getServerUrl());
    }
}
