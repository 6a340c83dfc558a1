package org.quaroro.client.base;

import okhttp3.MediaType;
import okhttp3.Request;

import java.io.IOException;

import org.quaroro.client.RequestMetrics;
import org.quaroro.client.io.CacheHelper;

/**
 * Request whose body is streamed by writeTo; the cache helper is handed to the builder as the body
 * and receives the same metrics listener as this request.
 */
public abstract class ApiRequest extends BaseRequest {
	
	private final CacheHelper cacheHelper = new CacheHelper(this);
	
	@Override
	public void setListener(RequestMetrics metrics) {
		super.setListener(metrics);
		// The cache helper reports through the same listener, so both must be set together or its
		// events are lost.
		cacheHelper.setListener(metrics);
	}
	
	@Override
	protected final String buildUrl() {
		// The path is used as the whole URL, so subclasses must return an absolute URL from
		// getPath.
		return getPath();
	}
	
	
	
	/**
	 * @return
	 * the request data media type.
	 */
	public abstract MediaType mediaType();
	
	/**
	 * @return  size of body,return -1 if we do not know.
	 */
	public long contentLength() {
		return -1;
	}
	
	/**
	 *  Write body to http sink
	 *  @param sink http sink
	 *  @throws IOException if write to sink fail
	 */
	public abstract void writeTo(okio.BufferedSink sink) throws IOException;
	
	@Override
	public final void writeBody(Request.Builder builder) {
		// The cache helper, not this request, is passed as the body; it holds a reference to this
		// request from construction.
		builder.post(cacheHelper);
	}
}
