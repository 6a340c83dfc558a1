/*
 * Receives referrer broadcasts soon after the app was installed or updated and, after a delay on a
 * background thread, reports the referrer as an event. The referrer is parsed as a query string,
 * and its leading parameter name decides which fields become the tracker code and site code. The
 * report also says whether the referrer matches, is missing from or differs from the one saved in
 * the referrer store, which is read a second time after another wait if it is empty.
 */
package app.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import bolts.Task;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.c.a.device.NibbleSwapper;
import org.common.base.device.PackageChecker;
import org.bridevo.prefs.ReferrerStore;
import org.welmero.event.EventBundles;
import org.welmero.event.EventReporter;

public class DelayedReferrerReceiver extends BroadcastReceiver {

    /**
     * Counts qualifying broadcasts for this process and resets only when the process restarts;
     * after 100, further broadcasts are ignored.
     */
    private static int receiveCount = 0;

    /**
     * Prepended to the pid value of af_tranid referrers.
     */
    private final static String pidPrefix = new String(NibbleSwapper.swapNibblesToString(
            new byte[] { 22, 7, 7, 55, 102, -58, -105, 86, 39}
    ));

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        long packageInstallTime = PackageChecker.getLastUpdateTime(
                context, context.getPackageName());
        // Based on the last update time, so an update also counts as recent; a clock set earlier
        // than that time gives a negative interval, and the broadcast is dropped.
        long intervalMillis = System.currentTimeMillis() - packageInstallTime;
        boolean installedRecently = intervalMillis > 0
                && intervalMillis <= TimeUnit.MINUTES.toMillis(60);
        // 如果包不是最近安装的，直接丢掉
        if (installedRecently) {
            receiveCount++;
            if (receiveCount > 100) {
                return;
            }
            // The application context is captured so the background task does not keep the
            // receiver's context.
            final Context appContext = context.getApplicationContext();
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        // Waits five seconds before reporting; an interrupt only cuts the wait
                        // short.
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                    reportReferrer(appContext, referrer);
                    return null;
                }
            });
        }
    }


    private void reportReferrer(Context context, String referrer) {
        HashMap<String, String> params = parseQuery(referrer);
        if (params != null && params.size() > 0) {
            String trackerCode = null;
            String siteCode = null;
            // The prefix selects the mapping: id uses id and subid; af_tranid uses pid, with
            // pidPrefix added, and af_siteid; utm_ uses utm_source and af_siteid; anything else
            // gets only a site code.
            if (referrer.startsWith("id")) {
                trackerCode = params.get("id");
                siteCode = params.get("subid");
            } else if (referrer.startsWith("af_tranid")) {
                trackerCode = params.get("pid");
                if (trackerCode != null){
                    trackerCode = pidPrefix + trackerCode;
                }
                // Site ID
                siteCode = params.get("af_siteid");
            } else if (referrer.startsWith("utm_")) {
                trackerCode = params.get("utm_source");
                siteCode = params.get("af_siteid");
            } else {
                siteCode = params.get("af_siteid");
            }
            int extra;
            if (trackerCode == null) {
                // Missing codes are reported as the placeholder xnr_no rather than null.
                trackerCode = "xnr_no";
            }
            if (siteCode == null) {
                siteCode = "xnr_no";
            }
            String fromStore = ReferrerStore.getReferrer(context);
            // If nothing is stored yet, waits another five seconds and reads again; a null result
            // becomes an empty string so the comparisons below cannot throw.
            if (TextUtils.isEmpty(fromStore)) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
                fromStore = ReferrerStore.getReferrer(context);
                if (fromStore == null) {
                    fromStore = "";
                }
            }
            // extra is 1 when the stored referrer equals this one, 2 when none is stored and 3
            // when a different one is stored.
            if (fromStore.equals(referrer)) {
                extra = 1;
            } else if (TextUtils.isEmpty(fromStore)) {
                extra = 2;
            } else {
                extra = 3;
            }

            EventReporter.sendEvent(
                    67288693,
                    EventBundles.referrerBundle(referrer, trackerCode, siteCode, extra),
                    false);
        }
    }

    private HashMap<String, String> parseQuery(String referrer) {
        // Splits on & and then =, keeping only pairs with exactly one =, so "id=7&x&a=b=c" yields
        // only id mapped to 7. Values are not URL-decoded, and a repeated name keeps its last
        // value.
        String[] queryPairs = referrer.split("&");
        HashMap<String, String> params = new HashMap<>();
        if (queryPairs != null) {
            for (String pair : queryPairs) {
                String[] value = pair.split("=");
                if (value != null && value.length == 2) {
                    params.put(value[0], value[1]);
                }
            }
        }
        return params;
    }

}
