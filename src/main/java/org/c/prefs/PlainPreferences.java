/*
 * A PropertyStore over a named asset, with the encrypted flag cleared.
 */
package org.c.prefs;

import android.content.Context;

public class PlainPreferences extends PropertyStore {

    public PlainPreferences(Context context, String asset) {
        super(context, asset, null, false);
    }
}
