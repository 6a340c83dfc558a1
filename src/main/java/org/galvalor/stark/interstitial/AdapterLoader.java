/*
 * Turns one network config into a running adapter. The event type's class name goes to the
 * factory, and the adapter it returns is asked to load only if it reports support. Every failure
 * path reports through the listener and returns null, so callers get either the adapter returned
 * by load or null.
 */
package org.galvalor.stark.interstitial;

import android.content.Context;

import org.galvalor.stark.interstitial.factory.InterstitialFactory;

class AdapterLoader {
	public static CustomEventInterstitial createAdapter(Context context, NetworkConfig curConfig, CustomEventInterstitial.LoadListener listener) {
		String className = "";
		if (curConfig != null && curConfig.getEventType() != null) {
			className = curConfig.getEventType().mClassName;
		}
		
		CustomEventInterstitial currentAdapter = null;
		try {
			currentAdapter = InterstitialFactory.createByClassName(className);
		} catch (Exception e) {
			listener.onAdFailed(InterstitialErrorCode.INTERSTITIAL_ADAPTER_NOT_FOUND);
	        return null;
		}
		
		try {
			if (currentAdapter != null && currentAdapter.isSupprot()) {
				return currentAdapter.load(context, curConfig.getExtras(), listener);
			} else {
				listener.onAdFailed(InterstitialErrorCode.INTERSTITIAL_ADAPTER_NOT_FOUND);
			}
		} catch (Exception e) {
			listener.onAdFailed(InterstitialErrorCode.UNSPECIFIED);
		}
		
		return null;
	}
}
