/*
 * A PropertyStore over a named asset, with the encrypted flag set.
 */
package org.c.prefs;

import android.content.Context;

public class EncryptedPreferences extends PropertyStore {

    public EncryptedPreferences(Context context, String asset) {
        super(context, asset, null, true);
    }
}
