package org.common.base.file;

import android.content.Context;

import org.bridevo.prefs.PrefsStore;

/**
 * When each served data file was last updated, by file name.
 */
public class FileRecords {

    public static void update(Context context, String fileName) {
        PrefsStore.putLong(context, "file_records", fileName, System.currentTimeMillis());
    }
}
