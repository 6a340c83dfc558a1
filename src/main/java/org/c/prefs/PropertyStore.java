/*
 * Loads key-value pairs from an asset, or else from a file, into one Properties object and offers
 * typed getters over it. The constructor calls reload at once; reload clears the entries, reads
 * the source and then calls the onLoaded hook. Any failure while reading is swallowed, leaving the
 * store empty or holding the entries read before the failure. reloadAsync looks up a store in the
 * shared static map by asset name and reloads it on the TaskExecutor.
 */
package org.c.prefs;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.io.IOUtils;
import org.core.device.task.TaskExecutor;
import org.c.a.device.FileUtils;

public class PropertyStore {
    private static final Map<String, PropertyStore> INSTANCES = new ConcurrentHashMap<>(20);

    protected final Context appContext;
    private final String charset;
    protected final boolean encrypted;

    private String assetName;

    private File file;

    protected final Properties properties = new Properties();

    protected PropertyStore(Context context, String asset, String charset, boolean encrypted) {
        final Context ctx = context.getApplicationContext();
        appContext = ctx != null ? ctx : context;
        this.assetName = asset;
        this.charset = charset;
        this.encrypted = encrypted;
        // Subclass overrides of openInputStream and onLoaded run from here, before the subclass's
        // own fields are assigned.
        reload();
    }

    private static void loadFromFile(File file, String charset, Properties properties) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // With no charset, Properties.load(InputStream) reads the bytes as ISO 8859-1. A named
            // charset goes through InputStreamReader, and an unknown name throws there, so nothing
            // is loaded.
            if (TextUtils.isEmpty(charset)) {
                properties.load(fis);
            } else {
                properties.load(new InputStreamReader(fis, charset));
            }
        } catch (Exception e) {}
        finally {
            IOUtils.closeQuietly(fis);
        }
    }

    protected InputStream openInputStream() throws IOException {
        return FileUtils.openAsset(appContext, assetName);
    }

    private void loadFromAssets() {
        InputStream is = null;
        try {
            is = openInputStream();
            if (TextUtils.isEmpty(charset)) {
                properties.load(is);
            } else {
                properties.load(new InputStreamReader(is, charset));
            }
        } catch (Exception e) {}
        finally {
            IOUtils.closeQuietly(is);
        }
    }

    public void reload() {
        properties.clear();
        // An asset name takes precedence over the file; with neither, the store stays empty, but
        // onLoaded still runs.
        if (!TextUtils.isEmpty(this.assetName)) {
            this.loadFromAssets();
        } else if (this.file != null) {
            loadFromFile(this.file, this.charset, this.properties);
        }
        onLoaded();
    }
    public String getString(String key) {
        return properties.getProperty(key);
    }
    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        try {
            // The default is turned into text only to act as the fallback: a missing key parses
            // back to the default, and a stored value such as 12x fails to parse and also returns
            // the default.
            return Long.parseLong(properties.getProperty(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(properties.getProperty(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void reloadAsync(Context context, String assetName) {
        // This check is also needed because ConcurrentHashMap.get throws on a null key; a name
        // with no registered store does nothing.
        if (TextUtils.isEmpty(assetName)) {
            return;
        }
        final PropertyStore store = INSTANCES.get(assetName);
        if (store != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    store.reload();
                }
            });
        }
    }

    protected void onLoaded() {

    }
}
