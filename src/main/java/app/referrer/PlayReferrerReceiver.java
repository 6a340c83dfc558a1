/*
 * Handles referrer broadcasts by first passing the intent to the push bridge, then recording the
 * referrer and scheduling its upload. The first referrer seen is also saved to the referrer store,
 * sets a persisted counter to 1 and is reported as an event. Later referrers are recorded and
 * uploaded only within fifteen minutes of the last install or update, and only while the counter
 * allows it.
 */
package app.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.common.base.device.PackageChecker;
import org.bridevo.prefs.ReferrerStore;
import org.welmero.event.EventReporter;
import org.welmero.extention.PrefStore;
import org.welmero.extention.ReferrerTracker;
import org.push.api.PushBridge;

public class PlayReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PushBridge.handleIntent(appContext, intent);
        // An empty or missing stored referrer marks this one as the first.
        String storeReferrer = ReferrerStore.getReferrer(appContext);
        if (TextUtils.isEmpty(storeReferrer)) {
            ReferrerTracker.recordReferrer(context, referrer);
            ReferrerStore.saveReferrer(appContext, referrer);
            PrefStore.setLong(appContext, "pref_key_receiver_referrer_count", 1L);
            ReferrerTracker.scheduleReferrerUpload(referrer);
            Bundle bundle = new Bundle();
            bundle.putString("action_s", "PlayReceiver0");
            bundle.putString("text_s", referrer);
            EventReporter.sendEvent(67305333, bundle, false);
        } else {
            long packageInstallTime = PackageChecker.getLastUpdateTime(
                    appContext, appContext.getPackageName());
            long intervalMillis = System.currentTimeMillis() - packageInstallTime;
            // Fifteen minutes here, against the hour used by DelayedReferrerReceiver; negative
            // intervals are excluded.
            boolean installedRecently = intervalMillis > 0
                    && intervalMillis <= TimeUnit.MINUTES.toMillis(15);
            if (installedRecently) {
                long receiverCount = PrefStore.getLong4(appContext,
                        "pref_key_receiver_referrer_count",0L);
                // Reads up to 10 pass and are incremented, so once the counter reaches 11, later
                // referrers are dropped.
                if (receiverCount > 10) {
                    return;
                }
                PrefStore.setLong(appContext, "pref_key_receiver_referrer_count", ++receiverCount);
                ReferrerTracker.recordReferrer(context, referrer);
                ReferrerTracker.scheduleReferrerUpload(referrer);
            }
        }
    }

}
