package org.bridevo.prefs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel and ids as the app's configs read them.
 */
public class DeviceInfo extends ChannelPrefs {

	public static String getDeviceId(Context context) {
		return DeviceIds.getDeviceId(context);
	}

	public static String getInstallId(Context context) {
		return DeviceIds.getInstallId(context);
	}

	/**
	 * Extra keys for the analytics config; none are kept.
	 */
	public static List<String> getExtraKeys(Context context) {
		return new ArrayList<String>();
	}
}
