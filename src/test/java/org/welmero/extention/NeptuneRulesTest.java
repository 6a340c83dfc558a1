package org.welmero.extention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.config.ConfigAccess;
import app.config.ConfigPrefs;
import app.schema.ItemTable;
import app.sync.RemoteConfigHandler;

import com.google.a.a_2;

import java.nio.ByteBuffer;

import org.bridevo.prefs.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.welmero.NeptuneFacade;
import org.welmero.RemoteConfigUtils;
import org.welmero.bean.ConfigSnapshot.ConfigEntry;
import org.welmero.bean.RemoteConfigUpdateBean;
import org.welmero.config.ConfigAccessor;
import org.welmero.config2.AdPriorityUpdater;
import org.welmero.storage.DownloadBlacklist;
import org.welmero.storage.UpdateRecordStore;

/** The rules Neptune's jobs rest on: config precedence, task intervals, the download blacklist. */
@RunWith(RobolectricTestRunner.class)
public class NeptuneRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(instrumentedPackages = "neptune.rules1")
    public void configReadsMemoryThenSlotsThenAccessorsThenTheDefault() {
        NeptuneFacade.init(app);
        ConfigAccess.getInstance().sync(app, new ConfigAccessor() {
            public String[] getKeys() { return new String[0]; }
            public String[] getStrings(String key) { return new String[0]; }
            public int getInt(String key) { return 0; }
            public int getLength(String key) { return 0; }
            public String getString(String key) { return "k".equals(key) ? "accessor" : null; }
        });
        assertEquals("default", RemoteConfigUtils.a("none", "default"));
        assertEquals("accessor", RemoteConfigUtils.a("k", "default"));
        PrefsStore.putString(app, "rm_cf_c", "k", "slot");
        assertEquals("slot", RemoteConfigUtils.a("k", "default"));
        ConfigAccess.getInstance().put("k", "memory");
        assertEquals("memory", RemoteConfigUtils.a("k", "default"));
        // a value that does not parse falls through to the next source, then to the default
        ConfigAccess.getInstance().put("n", "x");
        PrefsStore.putString(app, "rm_cf_a", "n", "5");
        assertEquals(5, RemoteConfigUtils.a("n", 1));
        PrefsStore.putString(app, "rm_cf_a", "n", "y");
        assertEquals(7L, RemoteConfigUtils.a("n", 7L));
    }

    private static int item(a_2 b, String key, String value, String action) {
        int k = b.createString(key);
        int v = b.createString(value);
        int a = b.createString(action);
        b.startTable(3);
        b.addOffset(2, a, 0);
        b.addOffset(1, v, 0);
        b.addOffset(0, k, 0);
        return b.endTable();
    }

    @Test
    @Config(instrumentedPackages = "neptune.rules2")
    public void moduleConfigMergesIntoTheSlotRemovesAndSetsGlobals() {
        NeptuneFacade.init(app);
        String slot = ConfigPrefs.getModuleSlot(app, "m1");
        PrefsStore.putString(app, slot, "gone", "old");
        a_2 b = new a_2();
        int items = b.createVectorOfTables(new int[]{item(b, "keep", "1", "0"), item(b, "gone", "", "1"),
                item(b, "global", "g", "-1")});
        int name = b.createString("M1");
        b.startTable(4);
        b.addLong(1, 3L, 0L);
        b.addOffset(3, items, 0);
        b.addInt(2, 600, 0);
        b.addOffset(0, name, 0);
        int entries = b.createVectorOfTables(new int[]{b.endTable()});
        int token = b.createString("rc-1");
        b.startTable(4);
        b.addOffset(2, entries, 0);
        b.addOffset(0, token, 0);
        b.finish(b.endTable());
        ByteBuffer buff = b.dataBuffer();
        ItemTable table = new ItemTable();
        table.a = buff.getInt(buff.position()) + buff.position();
        table.b = buff;

        RemoteConfigHandler.applyRemoteConfig(app, new RemoteConfigUpdateBean(table));
        assertEquals("1", PrefsStore.getString(app, slot, "keep", null));
        assertFalse(PrefsStore.contains(app, slot, "gone"));
        assertEquals("g", ConfigAccess.getInstance().get("global"));
        assertEquals(600, ConfigPrefs.getIntValue(app, "m1", 3600));
        assertEquals(3L, ConfigPrefs.getVersionCode(app, "m1", 0));
    }

    private static class Task extends PeriodicTask2 {
        boolean available = true;

        Task() {
            super(42);
        }

        @Override
        public boolean runTask() {
            return true;
        }

        @Override
        public boolean isAvailable() {
            return available;
        }

        @Override
        public long getIntervalSeconds() {
            return 1800;
        }
    }

    @Test
    public void tasksRetryAfterHalfAMinuteAndRunAgainAfterTheirInterval() {
        Task task = new Task();
        assertTrue(task.shouldRun(app));
        long now = System.currentTimeMillis();
        PrefStore.setLong(app, task.keyFor("pref_pre_last_run_time"), now - 10000);
        assertFalse(task.shouldRun(app));
        PrefStore.setLong(app, task.keyFor("pref_pre_last_run_time"), now - 31000);
        assertTrue(task.shouldRun(app));
        PrefStore.setLong(app, task.keyFor("pref_pre_last_success_time"), now - 31000);
        assertFalse(task.shouldRun(app));
        PrefStore.setLong(app, task.keyFor("pref_pre_last_success_time"), now - 1801000);
        assertTrue(task.shouldRun(app));
        // a clock set back makes the task due
        PrefStore.setLong(app, task.keyFor("pref_pre_last_success_time"), now + 600000);
        assertTrue(task.shouldRun(app));
        task.available = false;
        assertFalse(task.shouldRun(app));
    }

    @Test
    @Config(instrumentedPackages = "neptune.rules3")
    public void blacklistKeysFollowThePriorityAndComeOffOnRemove() {
        NeptuneFacade.init(app);
        UpdateRecordStore.saveAppInfo(app, new ConfigEntry("com.other.game", "src", 7, "http://u.appvendor.example/g.apk",
                10, "md5", null, "sign", null, null, null, null, null, null, null, null, null, null, 0, 0L));
        DownloadBlacklist blacklist = DownloadBlacklist.getInstance(app);
        AdPriorityUpdater.updateSlotPriority(app, "com.other.game", 9, false);
        ConfigEntry stored = UpdateRecordStore.loadAppInfo(app, "com.other.game");
        ConfigEntry at9 = new ConfigEntry("com.other.game", "src", 9, stored.downloadUrl, stored.size, stored.md5,
                null, stored.signature, null, null, null, null, null, null, null, null, null, null, 0, 0L);
        DownloadBlacklist.TaskKey key9 = DownloadBlacklist.createKeyFromFields("com.other.game",
                UpdateRecordStore.computeSignature(at9), 9);
        assertTrue(blacklist.contains(key9));
        assertFalse(blacklist.contains(DownloadBlacklist.createKeyFromFields("com.other.game",
                UpdateRecordStore.computeSignature(stored), 7)));
        AdPriorityUpdater.updateSlotPriority(app, "com.other.game", 9, true);
        assertFalse(blacklist.contains(key9));
    }
}
