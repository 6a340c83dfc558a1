/*
 * Serves named SharedPreferences over Binder, with each getter and putter forwarding to PrefsStore
 * using the service's context. getAllPreferences instead packs a whole file into a marshalled
 * Bundle. Listener registration goes through the main looper, so the listeners map is touched only
 * on the main thread. Each prefsName+key pair gets one PreferenceChangeListener, registered with
 * SharedPreferences, that fans changes out to its RemoteCallbackList of remote callbacks and is
 * dropped from the map once that list empties.
 */
package org.bridevo.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteCallbackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferencesService extends PreferencesBinder.Stub {

	/**
	 * Set when any instance is constructed and never cleared here.
	 */
	static boolean initialized;

	/**
	 * Moves register and unregister work onto the main thread when called from a binder thread.
	 */
	private Handler handler;
	private final Context context;
	/**
	 * Keyed by prefsName + key; also keeps strong references to the change listeners, which
	 * SharedPreferences holds only weakly.
	 */
	private final HashMap<String, PreferenceChangeListener> listeners;

	PreferencesService(Context context) {
		listeners = new HashMap<String, PreferenceChangeListener>();
		this.context = context;
		initialized = true;
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public CursorWindow getAllPreferences(String prefsName) {
		Map<String, ?> map = PrefsStore.getAll(context, prefsName);
		// Returns null both for an unknown file and for an empty one.
		if (map == null || map.isEmpty()) {
			return null;
		}

		Bundle data = new Bundle();
		for (Map.Entry<String, ?> value : map.entrySet()) {

			String key = value.getKey();
			Object v = value.getValue();

			// Null keys or values are skipped, as are values of types not listed below; lists and
			// sets become string ArrayLists, assuming string elements, with set order taken from
			// its iterator.
			if (v == null || key == null) {
				continue;
			}

			if (v instanceof String) {
				data.putString(key, (String) v);
			} else if (v instanceof Integer) {
				data.putInt(key, (Integer) v);
			} else if (v instanceof Long) {
				data.putLong(key, (Long) v);
			} else if (v instanceof Float) {
				data.putFloat(key, (Float) v);
			} else if (v instanceof Boolean) {
				data.putBoolean(key, (Boolean) v);
			} else if (v instanceof List<?>) {
				List<?> list = (List<?>) v;
				data.putStringArrayList(key, new ArrayList<String>((List<String>) list));
			} else if (v instanceof Set<?>) {
				List<String> list = new ArrayList<String>();
				list.addAll((Set<String>) v);
				data.putStringArrayList(key, new ArrayList<String>(list));
			}
		}

		// The bundle travels as a single blob in a one-cell window
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// marshall copies the bytes out, so the parcel can be recycled before the window is
		// filled; the receiver must unmarshall the blob at row 0, column 0 and read a Bundle from
		// it.
		byte[] bytes = parcel.marshall();
		parcel.recycle();

		CursorWindow win = new CursorWindow("c");
		win.setNumColumns(1);
		win.allocRow();
		win.putBlob(bytes, 0, 0);
		return win;
	}

	@Override
	public String getString(String prefsName, String key, String defValue) {
		return PrefsStore.getString(context, prefsName, key, defValue);
	}

	@Override
	public List<String> getStringSet(String prefsName, String key) {
		Set<String> set = PrefsStore.getStringSet(context, prefsName, key);
		// An empty set is also reported as null, so callers cannot tell it apart from a missing
		// key.
		if (set == null || set.isEmpty()) {
			return null;
		}

		List<String> out = new ArrayList<String>();
		out.addAll(set);
		return out;
	}

	@Override
	public int getInt(String prefsName, String key, int defValue) {
		return PrefsStore.getInt(context, prefsName, key, defValue);
	}

	@Override
	public long getLong(String prefsName, String key, long defValue) {
		return PrefsStore.getLong(context, prefsName, key, defValue);
	}

	@Override
	public float getFloat(String prefsName, String key, float defValue) {
		return PrefsStore.getFloat(context, prefsName, key, defValue);
	}

	@Override
	public boolean getBoolean(String prefsName, String key, boolean defValue) {
		return PrefsStore.getBoolean(context, prefsName, key, defValue);
	}

	@Override
	public void putString(String prefsName, String key, String value) {
		PrefsStore.putString(context, prefsName, key, value);
	}

	@Override
	public void putInt(String prefsName, String key, int value) {
		PrefsStore.putInt(context, prefsName, key, value);
	}

	@Override
	public void putLong(String prefsName, String key, long value) {
		PrefsStore.putLong(context, prefsName, key, value);
	}

	@Override
	public void putFloat(String prefsName, String key, float value) {
		PrefsStore.putFloat(context, prefsName, key, value);
	}

	@Override
	public void putBoolean(String prefsName, String key, boolean value) {
		PrefsStore.putBoolean(context, prefsName, key, value);
	}

	@Override
	public void putStringSet(String prefsName, String key, List<String> values) {
		// Duplicates collapse: ["a", "a", "b"] is stored as two entries.
		Set<String> set = new HashSet<String>();
		set.addAll(values);

		PrefsStore.putStringSet(context, prefsName, key, set);
	}

	@Override
	public void remove(String prefsName, String key) {
		PrefsStore.remove(context, prefsName, key);
	}

	@Override
	public void putAll(String prefsName, Map values) {
		PrefsStore.putAll(context, prefsName, values);
	}

	@Override
	public void putBundle(String prefsName, Bundle values) {
		PrefsStore.putBundle(context, prefsName, values);
	}

	@Override
	public void clear(String prefsName) {
		PrefsStore.clear(context, prefsName);
	}

	@Override
	public boolean contains(String prefsName, String key) {
		return PrefsStore.contains(context, prefsName, key);
	}

	private final void doRegister(final String prefsName, final String key, final PreferenceListener listener) {
		if (listener == null) {
			return;
		}

		// A null key concatenates as "null" and marks a whole-file listener, since
		// PreferenceChangeListener filters only when its key is non-null.
		final String fullKey = prefsName + key;
		PreferenceChangeListener compoundListener = listeners.get(fullKey);

		if (compoundListener == null) {
			compoundListener = new PreferenceChangeListener(prefsName, key);
			listeners.put(fullKey, compoundListener);
		}
		// Registered again on every call because the change listener detaches itself from
		// SharedPreferences after a broadcast finds no callbacks, while it stays in this map.
		context.getSharedPreferences(prefsName, 0).registerOnSharedPreferenceChangeListener(
				compoundListener);

		compoundListener.callbacks.register(listener);
	}

	private final void registerOnUiThread(final String prefsName, final String key,
			final PreferenceListener listener) {
		// Runs inline on the main thread, otherwise posts, so the call may return before
		// registration has happened.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			doRegister(prefsName, key, listener);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					doRegister(prefsName, key, listener);
				}
			});
		}
	}

	private final void doUnregister(String prefsName, String key, PreferenceListener listener) {

		if (listener == null) {
			return;
		}

		String fullKey = prefsName + key;
		PreferenceChangeListener compoundListener = listeners.get(fullKey);
		if (compoundListener == null) {
			return;
		}
		compoundListener.callbacks.unregister(listener);

		// beginBroadcast's return serves as the remaining callback count; every beginBroadcast
		// needs a matching finishBroadcast, which is why that call sits outside the if.
		if (compoundListener.callbacks.beginBroadcast() == 0) {
			context.getSharedPreferences(prefsName, 0).unregisterOnSharedPreferenceChangeListener(
					compoundListener);
			listeners.remove(fullKey);
		}
		compoundListener.callbacks.finishBroadcast();
	}

	private final void unregisterOnUiThread(final String prefsName, final String key,
			final PreferenceListener listener) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			doUnregister(prefsName, key, listener);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					doUnregister(prefsName, key, listener);
				}
			});
		}
	}

	@Override
	public void registerListener(String prefsName, String key, PreferenceListener listener) {
		registerOnUiThread(prefsName, key, listener);
	}

	@Override
	public void registerFileListener(String prefsName, PreferenceListener listener) {
		registerOnUiThread(prefsName, null, listener);
	}

	@Override
	public void unregisterListener(String prefsName, String key, PreferenceListener listener) {
		unregisterOnUiThread(prefsName, key, listener);
	}

	@Override
	public void unregisterFileListener(String prefsName, PreferenceListener listener) {
		unregisterOnUiThread(prefsName, null, listener);
	}

	/**
	 * Adapts one SharedPreferences change listener to many remote callbacks for a whole file, or
	 * for one key in it when key is non-null.
	 */
	static class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		final RemoteCallbackList<PreferenceListener> callbacks;
		final String prefsName;
		final String key;

		public PreferenceChangeListener(String prefsName, String key) {
			this.callbacks = new RemoteCallbackList<PreferenceListener>();
			this.prefsName = prefsName;
			this.key = key;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			if (this.key != null && !this.key.equals(key)) {
				return;
			}

			int items = callbacks.beginBroadcast();
			for (int i = 0; i < items; i++) {
				try {
					// A failure from one callback, such as a dead remote, is swallowed so the
					// others still get the event.
					callbacks.getBroadcastItem(i).onPreferenceChanged(prefsName, key);
				} catch (Exception e) {
				}
			}
			callbacks.finishBroadcast();

			// With no callbacks left, for example after RemoteCallbackList dropped every dead
			// remote, the listener detaches itself; the listeners map still holds it, and
			// doRegister re-attaches it.
			if (items == 0) {
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
			}
		}
	}
}
