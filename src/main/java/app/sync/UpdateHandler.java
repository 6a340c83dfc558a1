package app.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.bridevo.prefs.PrefsValues;
import org.welmero.bean.ConfigSnapshot;
import org.welmero.storage.AppUpdateManager;
import org.welmero.storage.UpdateRecordStore;

/**
 * 解析并记录更新参数
 */
public class UpdateHandler {

    public static void applyUpdate(Context context, ConfigSnapshot parsed) {
        PrefsValues.setString(context, "neptune", "up_token", parsed.name);
        // The default interval is 3600 when nothing is stored yet.
        int old = getUploadInterval(context);
        if (parsed.revision != old) {
            PrefsValues.setInt(context, "neptune", "up_intv", parsed.revision);
        }

        List<String> envs = new ArrayList<>();
        List<ConfigSnapshot.ConfigEntry> packages = parsed.entries;
        // A null entry list would throw here, since it is iterated directly.
        for (ConfigSnapshot.ConfigEntry pkg : packages) {
            String revId = UpdateRecordStore.getVersionedKey(pkg.packageName);
            envs.add(pkg.packageName);
            String orig = UpdateRecordStore.getSignature(context, pkg.packageName);
            String uplab = UpdateRecordStore.computeSignature(pkg);
            // Only packages whose computed signature differs from the stored one lose their
            // download and versioned key, and get saved again.
            if (!uplab.equals(orig)) {
                // signature changed, clear the stored state of this package
                AppUpdateManager.getInstance(context).cancelDownload(context, pkg.packageName);
                PrefsValues.remove(context, revId);
                UpdateRecordStore.saveAppInfo(context, pkg);
            }
        }
    }

    public static int getUploadInterval(Context context) {
        return PrefsValues.getInt(context, "neptune", "up_intv", 3600);
    }

    public static String getUploadToken(Context context) {
        return PrefsValues.getString(context, "neptune", "up_token", null);
    }
}
