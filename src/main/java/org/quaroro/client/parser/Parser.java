/*
 * Contract for turning an OkHttp Response into a Result once a request config has been set.
 */
package org.quaroro.client.parser;

import okhttp3.Response;

import org.quaroro.client.Result;
import org.quaroro.client.base.RequestContract;

/**
 * @see BaseParser
 * @see FlatBufferParser
 */
public interface Parser<T> {
    Result<T> parse(Response resp);

    void setConfig(RequestContract config);
}
