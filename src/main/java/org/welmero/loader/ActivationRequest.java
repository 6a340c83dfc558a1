package org.welmero.loader;

import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import org.welmero.bean.ServerConfig;
import org.welmero.net.BaseRequest;
import org.welmero.protocol.flat.tables.ActivationRequestTable;

/**
 * Activation: where it was started from ("start", "home", "referrer") and the referrer, if any.
 */
public class ActivationRequest extends BaseRequest {

    private final String from;
    private final String referrer;

    public ActivationRequest(Context context, String from, String referrer) {
        super(context, "ACT", null);
        this.from = from;
        this.referrer = referrer;
    }

    @Override
    public String getServerUrl() {
        ServerConfig servers = getServers();
        return servers.activateHost + servers.activateServerPath;
    }

    @Override
    public boolean writeBody(FlatBufferBuilder builder) {
        int header = writeHeader(builder);
        int fromOffset = from == null ? 0 : builder.createString(from);
        int referrerOffset = referrer == null ? 0 : builder.createString(referrer);
        builder.finish(ActivationRequestTable.createActivationRequest((com.google.a.a_2) builder, header, fromOffset, referrerOffset));
        return true;
    }

    @Override
    public byte getProtocolType() {
        return 4;
    }
}
