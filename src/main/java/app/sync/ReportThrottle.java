package app.sync;

import android.content.Context;
import android.os.Bundle;

import app.model.KeyValueEntry;

import java.util.ArrayList;

import org.c.a.device.Md5Hasher;
import org.bridevo.prefs.PrefsStore;
import org.welmero.extention.CloudActionReceiver;

/**
 * 通用合并轮询上报处理器
 */
public class ReportThrottle {
    /**
     * This field is shared by every caller and is not synchronized, so one throttle covers all
     * sources.
     */
    private static long lastReportTime;
    public interface ReportSource<T> {
        int countEntries(T data);
        KeyValueEntry entryAt(T data, int index);
    }

    public static <T> void reportWithThrottle(Context context, T data, ReportSource<T> source) {
        int count = source.countEntries(data);
        if (count > 0) {
            long time = System.currentTimeMillis();
            // Calls within 60000 ms of the last report are dropped, and the time is updated only
            // when a report goes ahead.
            if (time - lastReportTime <= 60000L) {
                // within 1 minute of the last report, do nothing
                return;
            }
            lastReportTime = time;
            Bundle bundle = new Bundle();
            StringBuilder mix = new StringBuilder(200);
            ArrayList<String> env = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                KeyValueEntry pair = source.entryAt(data, i);
                String key = pair.getKey();
                String value = pair.getValue();
                bundle.putString(key, value);
                env.add(key);
                mix.append(key);
                // Keys and values are joined with no separator, so "ab"+"c" and "a"+"bc" give the
                // same signature.
                mix.append(value);
            }
            // store and broadcast only when the signature of all entries changed
            String orig = PrefsStore.getString(context, "rm_gf_a", "#__rgc_sign__#", "");
            String uplab = Md5Hasher.md5Hex(mix.toString());
            // An unchanged hash means nothing is stored and no broadcast is sent, even though the
            // throttle time was already updated.
            if (!uplab.equals(orig)) {
                bundle.putString("#__rgc_sign__#", uplab);
                PrefsStore.putBundle(context, "rm_gf_a", bundle);
                CloudActionReceiver.broadcastGlobalConfig(context, env);
            }
        }
    }
}
