/*
 * Records the app's install and upgrade history in the "neptuneplus_pref" preferences and reports
 * upgrades as events. When no history exists, checkVersion first seeds it, either from the older
 * "interlaken" preferences or by assuming a previous version of versionCode - 1. It then compares
 * the stored version with the current one: it sets firstRun, and on a change it moves the old
 * value to "sp_last_last_update_ins_vc" and resets the timestamps of periodic tasks.
 * migrateChannel is a separate one-time migration, guarded by a flag in the same preferences.
 */
package org.welmero.extention;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.bridevo.prefs.ChannelPrefs;
import org.welmero.event.EventBundles;
import org.welmero.event.EventReporter;

public class InstallVersionTracker {
    /**
     * Set to true by checkVersion on a fresh install or a version change. Nothing here sets it
     * back to false, so it stays true for the rest of the process.
     */
    static boolean firstRun = false;

    /**
     * Copies the last version recorded in "interlaken" into sp as the first, last and previous
     * version, but only when that value is non-zero and differs from the installed version.
     * Returns true exactly when it writes. Example: interlaken holds 40 and the installed version
     * is 42, so all three keys become 40, and checkVersion then treats 40 != 42 as an upgrade.
     */
    private static boolean migrateFromInterlaken(Context context, SharedPreferences sp, int installedVersionCode) {
        SharedPreferences interlaken = context.getSharedPreferences("interlaken", Context.MODE_PRIVATE);
        long interlakenLastUpdateVersionCode = interlaken.getLong("sp_last_last_update_ins_vc", 0);

        if (interlakenLastUpdateVersionCode != 0 && interlakenLastUpdateVersionCode != installedVersionCode) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("sp_last_update_ins_vc", interlakenLastUpdateVersionCode);
            editor.putLong("sp_last_last_update_ins_vc", interlakenLastUpdateVersionCode);
            editor.putLong("key_first_use_a_l_time", System.currentTimeMillis());

            editor.putLong("sp_first_ins_vc", interlakenLastUpdateVersionCode);
            editor.commit();
            return true;
        }

        return false;
    }

    public static void checkVersion(Context context, int versionCode) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("neptuneplus_pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Seeding happens only while no last-update version has been recorded.
        if (sharedPreferences.getLong("sp_last_update_ins_vc", 0) == 0) {

            boolean isFirst = migrateFromInterlaken(context, sharedPreferences, versionCode);
            // When nothing was migrated but a saved channel exists, history is backfilled as if
            // upgrading from versionCode - 1. versionCode 1 is excluded because it would write 0,
            // which reads back as "none recorded".
            if (versionCode > 1 && !isFirst && !TextUtils.isEmpty(ChannelPrefs.getSavedChannel(context))) {
                long installTime = System.currentTimeMillis();
                try {
                    // Uses the package's real first install time when possible; if the lookup
                    // throws, the current time taken just above is kept.
                    installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                } catch (Exception e) {
                }

                final int lastVersion = versionCode - 1;
                SharedPreferences.Editor spe = sharedPreferences.edit();
                spe.putLong("sp_last_update_ins_vc", lastVersion);
                spe.putLong("sp_last_last_update_ins_vc", lastVersion);
                spe.putLong("key_first_use_a_l_time", installTime);

                spe.putLong("sp_first_ins_vc", lastVersion);
                spe.commit();
            }
        }

        // Read again after the seeding above, so a migrated or backfilled value leads into the
        // upgrade branch instead of the fresh-install branch.
        long lastVersion = sharedPreferences.getLong("sp_last_update_ins_vc", 0);
        if (lastVersion == 0) {
            // Fresh install: the current version becomes the first, last and previous version, and
            // both first-use times are set to now.
            firstRun = true;

            editor.putLong("sp_first_ins_vc", versionCode);
            editor.putLong("sp_last_update_ins_vc", versionCode);
            editor.putLong("sp_last_last_update_ins_vc", versionCode);
            editor.putLong("key_first_use_a_l_time", System.currentTimeMillis());
            editor.putLong("key_u_first_use_a_l_time", System.currentTimeMillis());
            editor.commit();
        } else if (lastVersion != versionCode) {
            // Upgrade: for example, stored 41 and current 42 give a last version of 42 and a
            // previous version of 41. The run and success times of periodic tasks 1001 and 1002
            // are cleared to -1.
            firstRun = true;

            editor.putLong("sp_last_update_ins_vc", versionCode);
            editor.putLong("sp_last_last_update_ins_vc", lastVersion);
            editor.putLong("key_u_first_use_a_l_time", System.currentTimeMillis());

            editor.putLong("key_u_first_use_a_l_time", System.currentTimeMillis());
            editor.putLong(PeriodicTask2.buildKey("pref_pre_last_run_time", 1001), -1);
            editor.putLong(PeriodicTask2.buildKey("pref_pre_last_run_time", 1002), -1);
            editor.putLong(PeriodicTask2.buildKey("pref_pre_last_success_time", 1001), -1);
            editor.putLong(PeriodicTask2.buildKey("pref_pre_last_success_time", 1002), -1);

            editor.commit();

            // Passes false for report, so this event skips the rollout check in EventReporter.
            EventReporter.sendEvent(67285109, EventBundles.updateBundle("upgrade", ChannelPrefs.getApkChannel(context), context.getPackageManager().getInstallerPackageName(context.getPackageName()), lastVersion, versionCode, context.getPackageName()), false);
        }
    }

    /**
     * The completion flag is checked first and written only at the end, so if an earlier step
     * throws, the migration runs again on the next call.
     */
    public static void migrateChannel(Context context) {
        // 一次性迁移：渠道号为空时用 gp_url 补全；安装来源与 APK 渠道一致时，用保存的 APK 渠道覆盖。

        SharedPreferences neptunePrefs = context.getSharedPreferences("neptuneplus_pref", Context.MODE_PRIVATE);
        if (neptunePrefs.getBoolean("key_m_d_r_chl_f_gu", false)) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences("interlaken", Context.MODE_PRIVATE);
        String channel = ChannelPrefs.getChannel(context);

        if (TextUtils.isEmpty(channel)) {
            String gpUrl = sp.getString("gp_url", "");
            if (!TextUtils.isEmpty(gpUrl)) {
                ChannelPrefs.setChannel(context, gpUrl);
            }
        }

        String apkChannel = ChannelPrefs.getApkChannel(context);
        String savedAPKChannel = sp.getString("m_s_p", "");
        String installChannel = ChannelPrefs.getInstallSource(context);
        if (!TextUtils.isEmpty(savedAPKChannel) && !TextUtils.isEmpty(installChannel) && installChannel.equals(apkChannel)) {
            // Nothing is written when the saved value already equals the current APK channel.
            if (!savedAPKChannel.equals(apkChannel)) {
                ChannelPrefs.setApkChannel(context, savedAPKChannel);
            }
        }

        final SharedPreferences.Editor edit = neptunePrefs.edit();
        edit.putBoolean("key_m_d_r_chl_f_gu", true);
        edit.commit();
    }
}
