package org.bridevo.prefs;

import android.database.CursorWindow;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The preferences service's binder interface; PrefsValues reaches it through CoreServiceRegistry.
 */
public interface PreferencesBinder extends IInterface {

	CursorWindow getAllPreferences(String prefsName) throws RemoteException;

	String getString(String prefsName, String key, String defValue) throws RemoteException;

	List<String> getStringSet(String prefsName, String key) throws RemoteException;

	int getInt(String prefsName, String key, int defValue) throws RemoteException;

	long getLong(String prefsName, String key, long defValue) throws RemoteException;

	float getFloat(String prefsName, String key, float defValue) throws RemoteException;

	boolean getBoolean(String prefsName, String key, boolean defValue) throws RemoteException;

	void putString(String prefsName, String key, String value) throws RemoteException;

	void putInt(String prefsName, String key, int value) throws RemoteException;

	void putLong(String prefsName, String key, long value) throws RemoteException;

	void putFloat(String prefsName, String key, float value) throws RemoteException;

	void putBoolean(String prefsName, String key, boolean value) throws RemoteException;

	void putStringSet(String prefsName, String key, List<String> values) throws RemoteException;

	void remove(String prefsName, String key) throws RemoteException;

	void putAll(String prefsName, Map values) throws RemoteException;

	void putBundle(String prefsName, Bundle values) throws RemoteException;

	void clear(String prefsName) throws RemoteException;

	boolean contains(String prefsName, String key) throws RemoteException;

	void registerListener(String prefsName, String key, PreferenceListener listener) throws RemoteException;

	void registerFileListener(String prefsName, PreferenceListener listener) throws RemoteException;

	void unregisterListener(String prefsName, String key, PreferenceListener listener) throws RemoteException;

	void unregisterFileListener(String prefsName, PreferenceListener listener) throws RemoteException;

	/**
	 * A local binder: the service runs in the caller's process.
	 */
	abstract class Stub extends Binder implements PreferencesBinder {

		static final String DESCRIPTOR = "org.bridevo.prefs.PreferencesBinder";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static PreferencesBinder asInterface(IBinder binder) {
			return binder == null ? null : (PreferencesBinder) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
