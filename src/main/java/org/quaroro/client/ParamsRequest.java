package org.quaroro.client;

import g.s;
import g.y;

import java.io.IOException;
import java.util.Map;

import org.quaroro.client.base.BaseRequest;

/**
 * Request whose URL is the path plus query parameters taken from getParams.
 */
public abstract class ParamsRequest extends BaseRequest {

    @Override
    public String buildUrl() throws IOException {
        String url = getPath();
        Map<String, String> params = getParams();
        // A null map leaves the path unchanged; an empty map still re-encodes it through the URL
        // builder.
        if(params != null){
            s httpUrl = s.e(url);
            if(httpUrl != null){
                s.a_2 builder = httpUrl.n();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.a(param.getKey(),param.getValue());
                }
                url = builder.c().toString();
            }else{
                // A path that fails to parse as an HTTP URL is reported as IOException.
                throw new IOException("Illegal url: "+ url);
            }
        }
        return url;
    }

    /**
     * Final, so subclasses cannot add headers of their own here.
     */
    @Override
    public final void writeHeaders(y.a_2 builder) {
        builder.a();
    }

    protected abstract Map<String,String> getParams();
}
