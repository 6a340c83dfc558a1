/*
 * Filters report requests before they are scheduled: nothing happens without a network connection,
 * and only devices whose RolloutBucket falls between 0 and ReportConfig's sample limit reach
 * ReportScheduler, always with type 1.
 */
package app.report;

import android.content.Context;

import app.alex.ReportConfig;

import org.zenlatec.analytics.AppInfo;
import org.common.android.net.NetworkTypeUtils;
import org.c.a.device.RolloutBucket;

public class EventReporter {


    private static boolean isDisabled(Context context) {
        return !NetworkTypeUtils.isNetworkAvailable(context);
    }

    public static void sendReport(Context context, String name, AppInfo appEvent) {
        if (isDisabled(context)) {
            return;
        }
        // The bucket bounds come from ReportConfig for each call, so a limit change applies to the
        // next report.
        if (RolloutBucket.isInRange(context, 0, ReportConfig.getSampleLimit(context))) {
                ReportScheduler.scheduleReport(context, appEvent, 1, name);
        }
    }

}
