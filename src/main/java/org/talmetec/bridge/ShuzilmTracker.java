/*
 * Starts the Main component once and gates each call to it behind static state. start2 claims a
 * one-shot flag, makes sure Main's class is loaded on the main thread, then initializes Main on a
 * background thread and, given both ids, sets the store, an id and a session. The other methods
 * return early, -1 or null until their state is reached: setStore needs a start request, setData
 * and startSession also need initialization, and onEvent needs initialization plus a configured
 * store. enabledFlag starts true; while it is false every entry point returns at once.
 */
package org.talmetec.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.shuzilm.core.Main;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lausanne.Lausanne;

public class ShuzilmTracker {

	/**
	 * Set by the start thread after Main.init returns.
	 */
	private static boolean initialized;
	/**
	 * Set once a store value has been passed to Main.setConfig.
	 */
	private static boolean configured;
	private static AtomicBoolean startRequested = new AtomicBoolean();
	private static AtomicBoolean enabledFlag = new AtomicBoolean(true);
	
	public static void start2(final Context context, final String appId, final String store){
		if(!enabledFlag.get()) return;

		// getAndSet lets only the first call through; later calls, even with other arguments, are
		// dropped.
		if(startRequested.getAndSet(true)) return;
		// preload class in main thread
		if(Looper.getMainLooper() == Looper.myLooper())
			preloadMain();
		else
		{
			// Off the main thread, the load is posted to the front of the main queue, so it may
			// run after the worker thread has begun.
			Handler h = new Handler(Looper.getMainLooper());		
			h.postAtFrontOfQueue(new Runnable(){
				@Override
				public void run() {
					preloadMain();
				}});
		}
		
		new Thread("SMI")
		{
			@Override
			public void run() {
				Lausanne.a(context, "du");
				Main.init(context, "YOUR_PUBLIC_KEY");
				initialized = true;
				// Without both values Main is initialized but no store is set, so onEvent returns
				// null until setStore is called.
				if(store != null && appId != null)
				{
					ShuzilmTracker.setStore(context, store);
					ShuzilmTracker.setData("id", appId);
					// The store value is passed as startSession's appId, so it is written to the
					// store config again, with a null channel.
					ShuzilmTracker.startSession(context, store, null);
				}
			}
		}.start();
	}

	private static void preloadMain() {
		try {
			// Loading the class here runs its static initializer on the main thread if it has not
			// run yet; a missing class is ignored.
			Class.forName("cn.shuzilm.core.Main");
		} catch (ClassNotFoundException e) {
		}
	}

	public static void setStore(Context context, String store){
		if(!enabledFlag.get()) return;
		// Unlike startSession this does not wait for initialization, so configured can become true
		// before Main.init finishes.
		if(!startRequested.get()) return;
		
		Main.setConfig("store", store);
		configured = true;
	}
	
	public static Map onEvent(Context context, String id, String label, String ext, EventCallback callback){
		if(!enabledFlag.get()) return null;
		if(initialized && configured){
			return Main.onEvent(context, id, label, ext, 1, callback);
		}else{
			return null;
		}
	}
	
	public static void startSession(Context context, String appId, String channel){
		if(!enabledFlag.get()) return;
		if(!startRequested.get()) return;
		if(!initialized) return;
		
		Main.setConfig("store", appId);
		configured = true;
		// configured is already true here, even if Main.go throws; its exceptions are swallowed.
		try{
			Main.go(context, appId, channel);
		}catch(Exception e){
		}
		
	}
	
	/**
	 * -1 means a guard failed; otherwise Main's own result is returned.
	 */
	public static int setData(String key, String value){
		if(!enabledFlag.get()) return -1;
		if(!startRequested.get()) return -1;
		if(!initialized) return -1;
		return Main.setData(key, value);
	}
}
