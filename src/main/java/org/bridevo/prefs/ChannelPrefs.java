package org.bridevo.prefs;

import android.content.Context;

/**
 * The app's channel, kept with its ids in the "&lt;package&gt;_dna" file; the reported channel is in "rg".
 */
public class ChannelPrefs {

	static String idFile(Context context) {
		return context.getPackageName() + "_dna";
	}

	public static String getChannel(Context context) {
		return PrefsValues.getString(context, idFile(context), "channel", "");
	}

	public static void setChannel(Context context, String channel) {
		PrefsValues.putString(context, idFile(context), "channel", channel);
	}

	public static String getSavedChannel(Context context) {
		return PrefsValues.getString(context, "rg", "ch", "");
	}

	public static String getApkChannel(Context context) {
		return PrefsValues.getString(context, idFile(context), "apk_channel", "");
	}

	public static void setApkChannel(Context context, String channel) {
		PrefsValues.putString(context, idFile(context), "apk_channel", channel);
	}

	/**
	 * The installer's package name, or "" when unknown.
	 */
	public static String getInstallSource(Context context) {
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			return installer == null ? "" : installer;
		} catch (Exception e) {
			return "";
		}
	}
}
