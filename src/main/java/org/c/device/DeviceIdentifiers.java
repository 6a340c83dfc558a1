/*
 * Builds a map with two entries: psrs, the current consent flag as "1" or "0", and psri, a random
 * id kept in preferences. The stored id is replaced when the consent state differs from the state
 * saved with it, or when no id is stored. The id is written back only in those cases.
 */
package org.c.device;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

import org.c.a.device.ConsentManager;
import org.c.a.device.Md5Hasher;
import org.c.a.device.PrefsHelper;

public class DeviceIdentifiers {

    public static HashMap<String, String> getIdentifiers(Context context) {
        HashMap<String, String> identifiers = new HashMap<>();

        // 获取psri
        boolean hasConsent = ConsentManager.hasConsent(context);
        identifiers.put("psrs", hasConsent ? "1" : "0");

        boolean isDirty = false;
        String psri;
        boolean previousConsent = PrefsHelper.getBoolean(context, "pscce", false);
        psri = PrefsHelper.getString(context, "pscci", null);
        // The saved flag defaults to false, so a first run with consent gets a fresh id here, and
        // a first run without consent gets one from the empty check below.
        if (previousConsent != hasConsent) { // 状态有变化
            psri = generateRandomId();
            isDirty = true;
            PrefsHelper.setBoolean(context, "pscce", hasConsent);
        }
        if (TextUtils.isEmpty(psri)) {
            psri = generateRandomId();
            isDirty = true;
        }
        if (isDirty) {
            PrefsHelper.setString(context, "pscci", psri);
        }
        identifiers.put("psri", psri);
        return identifiers;
    }

    private static String generateRandomId() {
        return Md5Hasher.md5Hex(UUID.randomUUID().toString());
    }
}
