/*
 * Holds the shared lifecycle of a request: init marks it active and writes headers, toUrl builds
 * the URL once and parses it, intercept reports the prepare step to the listener before passing
 * the call down the chain, and reset clears the active mark. The environment flags are resolved
 * lazily from getDefaultEnv, with FlagSet.EMPTY as the fallback.
 */
package org.quaroro.client.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

import org.quaroro.client.Client;
import org.quaroro.client.FlagSet;
import org.quaroro.client.HeaderUtils;
import org.quaroro.client.RequestMetrics;

public abstract class BaseRequest implements RequestContract {

	private FlagSet environment;
	
	private String url;
	
	private boolean active;
	
	private RequestMetrics listener;
	

	@Override
	@NonNull
	public final HttpUrl toUrl() throws IOException {
		// The URL is built only while the cached value is empty, so later calls reuse the first
		// non-empty result of buildUrl even if it would now differ.
		if (TextUtils.isEmpty(url)) {
			url = buildUrl();
		}
		if (TextUtils.isEmpty(url)) {
			throw new IllegalStateException("Url is empty");
		}
		// HttpUrl.parse returns null for a string that is not a valid http or https URL; that case
		// becomes an IOException, while an empty URL is an IllegalStateException.
		HttpUrl result = HttpUrl.parse(url);
		if (result == null) {
			throw new IOException("Illegal url:" + url);
		}
		
		return result;
	}
	
	protected abstract String buildUrl() throws IOException;
	
	@Override
	public  void init(final Context mContext,Request.Builder builder) {
		active = true;
		// Bit 0 of getFlags selects the shared headers; with the default of 0 they are skipped and
		// only writeHeaders runs.
		if (((getFlags()) & 1L) == 1L) {
				HeaderUtils.addHeaders(mContext, builder);
		}
		writeHeaders(builder);
	}
	
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
			// listener is only assigned through setListener, so that call must happen before the
			// request is intercepted.
			listener.markPrepare();
			try {
				return chain.proceed(chain.request());
			} catch (Exception e) {
				// Any failure, including runtime exceptions, is wrapped so the interceptor chain
				// only sees an IOException.
				throw new IOException(e);
			}
	}
	
	private Client callback;

	protected Client getCallback() {
		return callback;
	}

	/**
	 * @param callback
	 *            the request client
	 */
	@Override
	public void setCallback(final Client callback) {
		this.callback = callback;
	}
	
	/**
	 * @param listener
	 *            the request listener
	 */
	@Override
	public void setListener(RequestMetrics listener){
		this.listener = listener;
	}

	@Override
	public final void reset() {
		active = false;
	}
	
	@Override
	public final boolean isActive() {
		return active;
	}
	
	
	protected FlagSet getDefaultEnv() {
		return FlagSet.EMPTY;
	}

	/**
	 * @return
	 * this request's env flag.
	 */
	public final FlagSet getEnvironment() {
		// A null from an overridden getDefaultEnv is replaced by FlagSet.EMPTY, so this method
		// never returns null.
		if (environment == null) {
			environment = getDefaultEnv();
			if (environment == null) {
				environment = FlagSet.EMPTY;
			}
		}
		return environment;
	}
	
	protected long getFlags() {
		return 0;
	};
	
	/**
	 * @param builder
	 * add headers
	 */
	@Deprecated
	public void writeHeaders(Request.Builder builder) {
	}
}
