package org.bridevo.prefs;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by PreferencesService when a watched preference changes.
 */
public interface PreferenceListener extends IInterface {

	void onPreferenceChanged(String prefsName, String key) throws RemoteException;
}
