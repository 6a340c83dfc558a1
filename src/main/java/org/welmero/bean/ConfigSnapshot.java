/*
 * Builds an in-memory copy of a snapshot message. The constructor reads the name and revision,
 * then turns each indexed entry into a ConfigEntry and each indexed item into a ConfigItem.
 * Entries convert CRLF line endings in description and changelog to LF, while items keep every
 * field as given. clone and deepCopy return a snapshot whose non-empty lists hold field-by-field
 * copies of each element, so either snapshot's lists can change without touching the other's.
 * ConfigItem can also be encoded again through a builder with toProto.
 */
package org.welmero.bean;

import app.message.EntryMessage;
import app.message.ResponseParser;
import app.message.SnapshotMessage;

import java.util.ArrayList;
import java.util.List;

public final class ConfigSnapshot implements Cloneable {
    public final String name;
    public final int revision;

    /**
     * Not final so deepCopy can put fresh lists on the clone. Both lists start empty and are
     * filled only by the message constructor.
     */
    public List<ConfigEntry> entries = new ArrayList<>();
    public List<ConfigItem> items = new ArrayList<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    public static class ConfigEntry implements Cloneable {

        public final String packageName;
        public final String sourceId;
        public final int versionCode;
        public final String downloadUrl;
        public final int size;
        public final String md5;
        public final String sha1;
        public final String signature;
        public final String description;
        public final String title;
        public final String iconUrl;
        public final String category;
        public final String changelog;
        public final String author;
        public final String homepage;
        public final String license;
        public final String tags;
        public final String summary;
        public final int flags;
        /**
         * The only field that is not final. The message constructor sets it from the current
         * wall-clock time instead of reading it from the message.
         */
        public long updatedAt;

        /**
         * Only description and changelog pass through normalizeNewlines. Every other argument is
         * stored exactly as given.
         */
        public ConfigEntry(String packageName, String sourceId, int versionCode, String downloadUrl,
                           int size, String md5, String sha1, String signature, String description,
                           String title, String iconUrl, String category, String changelog,
                           String author, String homepage, String license, String tags,
                           String summary, int flags, long updatedAt) {
            this.packageName = packageName;
            this.sourceId = sourceId;
            this.versionCode = versionCode;
            this.downloadUrl = downloadUrl;
            this.size = size;
            this.md5 = md5;
            this.sha1 = sha1;
            this.signature = signature;
            this.description = normalizeNewlines(description);
            this.title = title;
            this.iconUrl = iconUrl;
            this.category = category;
            this.changelog = normalizeNewlines(changelog);
            this.author = author;
            this.homepage = homepage;
            this.license = license;
            this.tags = tags;
            this.summary = summary;
            this.flags = flags;
            this.updatedAt = updatedAt;
        }

        @SuppressWarnings("WeakerAccess")
        public ConfigEntry(EntryMessage entry) {
            this.packageName = entry.getPackageName();
            this.versionCode = entry.getVersionCode();
            this.downloadUrl = entry.getDownloadUrl();
            this.size = entry.getSize();
            this.md5 = entry.getMd5();
            this.sha1 = entry.getSha1();
            this.signature = entry.getSignature();
            this.description = normalizeNewlines(entry.getDescription());
            this.sourceId = entry.getSourceId();
            this.title = entry.getTitle();
            this.iconUrl = entry.getIconUrl();
            this.category = entry.getCategory();
            this.changelog = normalizeNewlines(entry.getChangelog());
            this.author = entry.getAuthor();
            this.homepage = entry.getHomepage();
            this.license = entry.getLicense();
            this.tags = entry.getTags();
            this.summary = entry.getSummary();
            this.flags = entry.getFlags();
            // Comes from System.currentTimeMillis, so two entries built from the same message at
            // different moments differ only in this field.
            this.updatedAt = System.currentTimeMillis();
        }

        /**
         * Returns null for null input. Otherwise every CRLF pair becomes LF, so "a\r\nb" turns
         * into "a\nb", while a lone CR or LF is left as it is. The contains check skips the regex
         * replace when there is nothing to change.
         */
        private static String normalizeNewlines(String input) {
            if (input == null) {
                return null;
            } else {
                return input.contains("\r\n") ? input.replaceAll("\r\n", "\n") : input;
            }
        }

        /**
         * Field copy through Object.clone. All fields are strings or primitives, so the copy
         * shares no mutable state with the original.
         */
        public ConfigEntry copy() throws CloneNotSupportedException {
            return (ConfigEntry) super.clone();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static class ConfigItem implements Cloneable {

        public final String key;
        public final long timestamp;
        public final byte flag;
        public final String value;
        public final String extra;
        public final String type;
        public final String label;
        public final int size;
        public final String description;

        /**
         * Copies each field straight from the parser, with none of the newline handling
         * ConfigEntry applies.
         */
        public ConfigItem(ResponseParser item) {
            this.key = item.getKey();
            this.timestamp = item.getTimestamp();
            this.flag = item.getFlag();
            this.value = item.getValue();
            this.extra = item.getExtra();
            this.type = item.getType();
            this.label = item.getLabel();
            this.size = item.getSize();
            this.description = item.getDescription();
        }

        /**
         * Each string field is passed through the builder before ResponseParser.encodeItem is
         * called. The argument order is key, timestamp, flag, label, type, value, size, extra,
         * description, which differs from the field order, so keep it when editing. The builder
         * itself is returned.
         */
        public com.google.a.a_2 toProto() {
            com.google.a.a_2 builder = new com.google.a.a_2();
            builder.h(ResponseParser.encodeItem(
                    builder,
                    builder.a(key),
                    timestamp,
                    flag,
                    builder.a(label),
                    builder.a(type),
                    builder.a(value),
                    size,
                    builder.a(extra),
                    builder.a(description)));
            return builder;
        }

        public ConfigItem copy() throws CloneNotSupportedException {
            return (ConfigItem) super.clone();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Starts from a shallow clone, then replaces each non-empty list with a new list of copied
     * elements. An empty list is not replaced and remains the same list object in both snapshots.
     */
    public ConfigSnapshot deepCopy() throws CloneNotSupportedException {
        ConfigSnapshot clone = (ConfigSnapshot) super.clone();
        if (!entries.isEmpty()) {
            clone.entries = new ArrayList<>();
            for (ConfigEntry entry : entries) {
                clone.entries.add(entry.copy());
            }
        }
        if (!items.isEmpty()) {
            clone.items = new ArrayList<>();
            for (ConfigItem item : items) {
                clone.items.add(item.copy());
            }
        }
        return clone;
    }

    /**
     * Reads entries and items by index up to the lengths the message reports, so both lists keep
     * the message's order.
     */
    public ConfigSnapshot(SnapshotMessage snapshot) {
        this.name = snapshot.getName();
        this.revision = snapshot.getRevision();

        int entriesLength = snapshot.getEntriesLength();
        for (int i = 0; i < entriesLength; i++) {
            final EntryMessage entry = snapshot.getEntry(i);
            entries.add(new ConfigEntry(entry));
        }

        final int configLen = snapshot.getItemsLength();
        for (int i = 0; i < configLen; i++) {
            final ResponseParser item = snapshot.getItem(i);
            items.add(new ConfigItem(item));
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
