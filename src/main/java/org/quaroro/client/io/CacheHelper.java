package org.quaroro.client.io;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import org.quaroro.client.RequestMetrics;
import org.quaroro.client.base.ApiRequest;

/**
 * The request body of an ApiRequest: it hands type, length and writing to the request.
 */
public class CacheHelper extends RequestBody {

    private final ApiRequest request;
    private RequestMetrics metrics;

    public CacheHelper(ApiRequest request) {
        this.request = request;
    }

    public void setListener(RequestMetrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public MediaType contentType() {
        return request.mediaType();
    }

    @Override
    public long contentLength() {
        return request.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        request.writeTo(sink);
    }
}
