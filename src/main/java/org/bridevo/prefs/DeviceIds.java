package org.bridevo.prefs;

import android.content.Context;

import java.util.UUID;

/**
 * The device's ids, kept in the "&lt;package&gt;_dna" file.
 */
public class DeviceIds {

	public static String getDeviceId(Context context) {
		return PrefsValues.getString(context, ChannelPrefs.idFile(context), "device_id", null);
	}

	public static String getUserId(Context context) {
		return PrefsValues.getString(context, ChannelPrefs.idFile(context), "user_id", null);
	}

	/**
	 * Made on the first call and kept from then on.
	 */
	public static synchronized String getInstallId(Context context) {
		String file = ChannelPrefs.idFile(context);
		String id = PrefsValues.getString(context, file, "install_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			PrefsValues.putString(context, file, "install_id", id);
		}
		return id;
	}
}
