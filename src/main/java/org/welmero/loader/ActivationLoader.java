package org.welmero.loader;

import android.content.Context;

import java.nio.ByteBuffer;

import org.quaroro.client.parser.FlatBufferParser;
import org.welmero.bean.ActivationBean;
import org.welmero.protocol.flat.tables.ActivationResponse;

/**
 * Reads the activation answer; the bean's type is the request's origin.
 */
public class ActivationLoader extends FlatBufferParser<ActivationBean> {

    private final String from;

    public ActivationLoader(Context context, String from) {
        super(context);
        this.from = from;
    }

    @Override
    protected ActivationBean decode(ByteBuffer buff) {
        return new ActivationBean(ActivationResponse.getRootAsActivationResponse(buff), from);
    }
}
