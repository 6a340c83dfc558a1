package org.quaroro.client.base;

import android.content.Context;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

import org.quaroro.client.Client;
import org.quaroro.client.RequestMetrics;

/**
 * Lists the steps a request goes through with the client: receiving a callback and metrics, init
 * on a request builder, writeBody, URL resolution through toUrl, and use as an OkHttp interceptor,
 * with reset and isActive exposing an active state.
 */
public interface RequestContract extends Interceptor {
	
	public abstract void init(Context mContext,Request.Builder builder);
	
	void setCallback(Client callback);
	
	void setListener(RequestMetrics metrics);
	
	public abstract String getPath();
	
	
	public abstract void writeBody(Request.Builder builder);
	
	public abstract String getAppId();
	
	HttpUrl toUrl() throws IOException;
	
	public abstract void reset();
		
	public abstract boolean isActive();
}
