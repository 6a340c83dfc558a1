/*
 * Starts or stops the GCM guard through PlutoGcmServiceFantasy. Before starting, it checks that
 * GCM can be used and turns the optional parameters into a period and a job id. With no
 * parameters, it schedules with GUARD_INTERVAL and the default job id.
 */
package com.gardevio.gcm.daemon;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.gardevio.common.AlexListener;
import com.gardevio.common.BaseDaemon;
import com.gardevio.common.DaemonParam;
import com.gardevio.gcm.GcmAvailability;
import com.gardevio.gcm.PlutoGcmServiceFantasy;

@Keep
public class GcmDaemonFantasy extends BaseDaemon {
    public static final String MODULE_NAME = "com.gardevio.gcm.daemon.GcmDaemonFantasy";

    private static final boolean DEBUG = false;
    private static final String TAG = "GcmDaemon";

    public GcmDaemonFantasy() {
    }

    @Override
    public boolean startGardevioDaemon(Context context, AlexListener listener, @Nullable DaemonParam param) {
        if (!GcmAvailability.isAvailable(context)) {
            String error;
            try {
                // The class lookup only chooses the error text: if the GCM classes are present the
                // version is unsupported, and if they are absent the loader's message is used.
                Class.forName("com.google.android.gms.gcm.GcmNetworkManager");
                error = "gcm version not support";
            } catch (ClassNotFoundException e) {
                error = e.getMessage();
            }
            setError(error);
            return false;
        }
        long periodic = PlutoGcmServiceFantasy.GUARD_INTERVAL;
        PlutoGcmServiceFantasy.GuardJobScheduler scheduler = new PlutoGcmServiceFantasy.GuardJobScheduler(context);
        if (param != null) {
            // "periodic" is given in milliseconds, the scheduler takes seconds
            long periodS = param.getLong("periodic");
            if (periodS <= 0) {
                periodS = PlutoGcmServiceFantasy.GUARD_INTERVAL;
            } else {
                // Example: a "periodic" of 300000 becomes 300 seconds. Zero or a negative value
                // falls back to GUARD_INTERVAL, which is already in seconds.
                periodS /= 1000;
            }
            periodic = periodS;

            int id = param.getInt("custom_id");
            // Ids of zero or less keep the scheduler's default job id.
            if (id > 0) {
                scheduler.setJobId(id);
            }
        }
        return scheduler.schedule(context, periodic);
    }

    @Override
    public boolean stopGardevioDaemon(Context context, AlexListener listener, DaemonParam param) {
        // Cancels by the shared static id, so it stops the task scheduled last whatever param is
        // passed here.
        return PlutoGcmServiceFantasy.stopPeriodic(context);
    }

}
