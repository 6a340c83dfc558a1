package org.common.core.device;

import android.content.Context;

import org.bridevo.prefs.PrefsValues;

/**
 * The device identifier the activation server hands out, kept as the device id.
 */
public class DeviceUtils {

    /** Identifiers from the server are always taken; there is no device-level switch here. */
    public static boolean isEnabled(Context context) {
        return true;
    }

    public static void applyIdentifier(Context context, String identifier) {
        PrefsValues.putString(context, context.getPackageName() + "_dna", "device_id", identifier);
    }
}
