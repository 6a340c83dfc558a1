/*
 * Adds or removes a DownloadBlacklist key for a slot. The stored ConfigEntry for the slot is
 * loaded and, when its versionCode differs from priority, rebuilt with priority as the third
 * constructor argument and the other fields copied. The key combines slotId, that entry's computed
 * signature and priority.
 */
package org.welmero.config2;

import android.content.Context;

import org.welmero.bean.ConfigSnapshot.ConfigEntry;
import org.welmero.storage.DownloadBlacklist;
import org.welmero.storage.DownloadBlacklist.TaskKey;
import org.welmero.storage.UpdateRecordStore;

public class AdPriorityUpdater {

    public static void updateSlotPriority(Context context, String slotId, int priority, boolean remove) {
        DownloadBlacklist blacklist = DownloadBlacklist.getInstance(context);
        ConfigEntry entry = UpdateRecordStore.loadAppInfo(context, slotId);
        if (entry.versionCode != priority) {
            entry = new ConfigEntry(slotId, entry.sourceId, priority,
                    entry.downloadUrl, entry.size,
                    entry.md5, entry.sha1,
                    entry.signature, entry.description,
                    entry.title, entry.iconUrl,
                    entry.category, entry.changelog,
                    entry.author, entry.homepage,
                    entry.license, entry.tags,
                    entry.summary, entry.flags,
                    entry.updatedAt);
        }

        // The signature is computed over the rebuilt entry, so it reflects the requested priority
        // rather than the stored versionCode.
        TaskKey key = DownloadBlacklist.createKeyFromFields(slotId, UpdateRecordStore.computeSignature(entry), priority);
        if (remove) {
            blacklist.removeFromBlacklist(key);
        } else {
            blacklist.addToBlacklist(key);
        }
    }
}
