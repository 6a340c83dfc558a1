/*
 * Saves per-URL, per-process transfer statistics in a private preferences file. Each key is a name
 * prefix plus CRC32 checksums of the URL and the current process name. FlatBufferParser writes the
 * transfer rate for each framed response it reads, and each write replaces the earlier value under
 * that key.
 */
package org.quaroro.client.util;

import android.content.Context;

import java.util.zip.CRC32;

import org.c.a.device.ProcessName;
import org.shared.core.prefs.PrefsProvider;

public class SessionStats {

    private static final String PREF_LAST_TRANSFER_RATE = "pref_l_t_rate";
    private static final String PREF_LAST_COMMIT_TIME = "pref_l_c_t";
    private static final String PREF_LAST_RESET_TIME = "pref_l_r_t";
    private static final String NAME = "pref_session_stat";

    /**
     * @return preference key built from the key, the url and the current process
     */
    private static String makeKey(String url, String key) {
        String processName = ProcessName.getProcessName();
        CRC32 crc32 = new CRC32();
        crc32.update(url.getBytes());
        long urlC = crc32.getValue();

        crc32.reset();
        crc32.update(processName.getBytes());
        long processNameC = crc32.getValue();
        // For example, prefix pref_l_t_rate with URL and process checksums 123 and 456 gives
        // pref_l_t_rate_123_456, so different processes keep separate values.
        return key + "_" + urlC + "_" + processNameC;
    }

    public static void saveTransferRate(Context context, String url, int rate) {

        // apply writes asynchronously, so the caller doesn't wait on disk.
        PrefsProvider
                .getPreferences(context, NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(makeKey(url, PREF_LAST_TRANSFER_RATE), rate)
                .apply();

    }

    public static void saveSessionCounts(Context context, String url, long commitTime, long resetTime) {
        PrefsProvider
                .getPreferences(context, NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(makeKey(url, PREF_LAST_COMMIT_TIME), commitTime)
                .putLong(makeKey(url, PREF_LAST_RESET_TIME), resetTime)
                .apply();
    }

    @Override
    public String toString() {
        return "";
    }
}
