/*
 * GET request whose URL is getPath() with each getParams() entry appended as an encoded query
 * parameter.
 */
package org.quaroro.client;

import okhttp3.HttpUrl;
import okhttp3.Request;

import java.io.IOException;
import java.util.Map;

import org.quaroro.client.base.BaseRequest;

public abstract class ParamsRequest extends BaseRequest {

    @Override
    public String buildUrl() throws IOException {
        String url = getPath();
        Map<String, String> params = getParams();
        if(params != null){
            HttpUrl httpUrl = HttpUrl.parse(url);
            if(httpUrl != null){
                HttpUrl.Builder builder = httpUrl.newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.addQueryParameter(param.getKey(),param.getValue());
                }
                url = builder.build().toString();
            }else{
                throw new IOException("Illegal url: "+ url);
            }
        }
        return url;
    }

    /**
     * Final: a GET has no body.
     */
    @Override
    public final void writeBody(Request.Builder builder) {
        // get() sets the method to GET with no request body.
        builder.get();
    }

    /**
     * May return null to leave the path as is.
     */
    protected abstract Map<String,String> getParams();
}
