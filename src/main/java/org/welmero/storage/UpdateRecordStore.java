package org.welmero.storage;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bridevo.prefs.PrefsStore;
import org.bridevo.prefs.PrefsValues;
import org.c.a.device.Hashing;
import org.common.base.device.HexUtils;
import org.welmero.bean.ConfigSnapshot.ConfigEntry;

/**
 * The app info of each package an update list named, one prefs file a package; the packages are
 * listed in "bv"/"a_a".
 */
public class UpdateRecordStore {

    public static String getVersionedKey(String pkg) {
        return "bv_" + pkg;
    }

    public static void saveAppInfo(Context context, ConfigEntry entry) {
        String file = getVersionedKey(entry.packageName);
        PrefsValues.putString(context, file, "src", entry.sourceId);
        PrefsValues.putInt(context, file, "vc", entry.versionCode);
        PrefsValues.putString(context, file, "url", entry.downloadUrl);
        PrefsValues.putInt(context, file, "size", entry.size);
        PrefsValues.putString(context, file, "md5", entry.md5);
        PrefsValues.putString(context, file, "sign", entry.signature);
        PrefsValues.putInt(context, file, "flags", entry.flags);
        PrefsValues.putLong(context, file, "ut", entry.updatedAt);
        PrefsValues.putString(context, file, "sig", computeSignature(entry));
        Set<String> pkgs = new HashSet<>();
        List<String> held = PrefsValues.getStringList(context, "bv", "a_a");
        if (held != null) {
            pkgs.addAll(held);
        }
        pkgs.add(entry.packageName);
        PrefsStore.putStringSet(context, "bv", "a_a", pkgs);
    }

    public static ConfigEntry loadAppInfo(Context context, String pkg) {
        String file = getVersionedKey(pkg);
        if (getFlags(context, pkg) == -1) {
            return null;
        }
        return new ConfigEntry(pkg, PrefsValues.getString(context, file, "src", null),
                getVersionCode(context, pkg), PrefsValues.getString(context, file, "url", null),
                PrefsValues.getInt(context, file, "size", 0), PrefsValues.getString(context, file, "md5", null),
                null, PrefsValues.getString(context, file, "sign", null), null, null, null, null, null,
                null, null, null, null, null, getFlags(context, pkg), PrefsValues.getLong(context, file, "ut", 0L));
    }

    public static void removeAppInfo(Context context, String pkg) {
        PrefsValues.remove(context, getVersionedKey(pkg));
        List<String> held = PrefsValues.getStringList(context, "bv", "a_a");
        if (held != null && held.contains(pkg)) {
            Set<String> pkgs = new HashSet<>(held);
            pkgs.remove(pkg);
            PrefsStore.putStringSet(context, "bv", "a_a", pkgs);
        }
    }

    /** -1 when the package has no record. */
    public static int getFlags(Context context, String pkg) {
        return PrefsValues.getInt(context, getVersionedKey(pkg), "flags", -1);
    }

    public static int getVersionCode(Context context, String pkg) {
        return PrefsValues.getInt(context, getVersionedKey(pkg), "vc", 0);
    }

    public static String getSignature(Context context, String pkg) {
        return PrefsValues.getString(context, getVersionedKey(pkg), "sig", null);
    }

    /** What makes two records of a package the same download. */
    public static String computeSignature(ConfigEntry entry) {
        String text = entry.packageName + '|' + entry.versionCode + '|' + entry.downloadUrl + '|'
                + entry.size + '|' + entry.md5 + '|' + entry.signature;
        return HexUtils.toHex(Hashing.digest("MD5", text.getBytes()));
    }
}
