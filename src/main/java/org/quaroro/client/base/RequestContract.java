package org.quaroro.client.base;

import android.content.Context;

import g.s;
import g.t;
import g.y;

import java.io.IOException;

import org.quaroro.client.Client;
import org.quaroro.client.RequestMetrics;

/**
 * Contract a request follows; it is also an interceptor, so it sees the chain when sent.
 */
public interface RequestContract extends t {
	
	/**
	 * Marks the request active and adds its headers to the builder.
	 */
	public abstract void init(Context mContext,y.a_2 builder);
	
	void setCallback(Client callback);
	
	void setListener(RequestMetrics metrics);
	
	public abstract String getPath();
	
	
	public abstract void writeBody(y.a_2 builder);
	
	public abstract String getAppId();
	
	s toUrl() throws IOException;
	
	/**
	 * Marks the request inactive.
	 */
	public abstract void reset();
		
	public abstract boolean isActive();
}
