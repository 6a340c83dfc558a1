package org.bridevo.prefs;

import android.content.Context;

/**
 * The client id and token from activation; the channel getters are ChannelPrefs'.
 */
public class ClientPrefs extends ChannelPrefs {

	public static String getClient(Context context) {
		return PrefsValues.getString(context, idFile(context), "client", "");
	}

	public static void setClient(Context context, String client) {
		PrefsValues.putString(context, idFile(context), "client", client);
	}

	public static String getClientReported(Context context) {
		return PrefsValues.getString(context, "rg", "cl", "");
	}

	public static String getToken(Context context) {
		return PrefsValues.getString(context, idFile(context), "token", null);
	}

	public static void setToken(Context context, String token) {
		PrefsValues.putString(context, idFile(context), "token", token);
	}
}
