package org.bridevo.prefs;

import android.content.Context;

/**
 * The install referrer, once received.
 */
public class ReferrerStore {

	public static String getReferrer(Context context) {
		return PrefsValues.getString(context, ChannelPrefs.idFile(context), "referrer", null);
	}

	public static void saveReferrer(Context context, String referrer) {
		PrefsValues.putString(context, ChannelPrefs.idFile(context), "referrer", referrer);
	}
}
