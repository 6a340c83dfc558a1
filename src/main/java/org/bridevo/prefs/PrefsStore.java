package org.bridevo.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

/**
 * Plain SharedPreferences of the given file name, read and written in this process.
 */
public class PrefsStore {

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static Map<String, ?> getAll(Context context, String file) {
		return prefs(context, file).getAll();
	}

	public static String getString(Context context, String file, String key, String defValue) {
		return prefs(context, file).getString(key, defValue);
	}

	public static int getInt(Context context, String file, String key, int defValue) {
		return prefs(context, file).getInt(key, defValue);
	}

	public static long getLong(Context context, String file, String key, long defValue) {
		return prefs(context, file).getLong(key, defValue);
	}

	public static float getFloat(Context context, String file, String key, float defValue) {
		return prefs(context, file).getFloat(key, defValue);
	}

	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		return prefs(context, file).getBoolean(key, defValue);
	}

	public static Set<String> getStringSet(Context context, String file, String key) {
		return prefs(context, file).getStringSet(key, null);
	}

	public static boolean contains(Context context, String file, String key) {
		return prefs(context, file).contains(key);
	}

	/**
	 * Writes to the app's default preferences file.
	 */
	public static void putString(Context context, String key, String value) {
		putString(context, context.getPackageName() + "_preferences", key, value);
	}

	public static void putString(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).apply();
	}

	public static void putInt(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String file, String key, long value) {
		prefs(context, file).edit().putLong(key, value).apply();
	}

	public static void putFloat(Context context, String file, String key, float value) {
		prefs(context, file).edit().putFloat(key, value).apply();
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).apply();
	}

	public static void putStringSet(Context context, String file, String key, Set<String> values) {
		prefs(context, file).edit().putStringSet(key, values).apply();
	}

	public static void remove(Context context, String file, String key) {
		prefs(context, file).edit().remove(key).apply();
	}

	public static void clear(Context context, String file) {
		prefs(context, file).edit().clear().apply();
	}

	/**
	 * Writes each value by its type; values of other types are written as strings.
	 */
	@SuppressWarnings("unchecked")
	public static void putAll(Context context, String file, Map values) {
		SharedPreferences.Editor editor = prefs(context, file).edit();
		for (Map.Entry<String, ?> entry : ((Map<String, ?>) values).entrySet()) {
			put(editor, entry.getKey(), entry.getValue());
		}
		editor.apply();
	}

	public static void putMap(Context context, String file, Map<String, String> values) {
		putAll(context, file, values);
	}

	public static void putBundle(Context context, String file, Bundle values) {
		SharedPreferences.Editor editor = prefs(context, file).edit();
		for (String key : values.keySet()) {
			put(editor, key, values.get(key));
		}
		editor.apply();
	}

	@SuppressWarnings("unchecked")
	private static void put(SharedPreferences.Editor editor, String key, Object value) {
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Set) {
			editor.putStringSet(key, (Set<String>) value);
		} else {
			editor.putString(key, value.toString());
		}
	}
}
