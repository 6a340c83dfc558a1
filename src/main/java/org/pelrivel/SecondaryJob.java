/*
 * Secondary job that runs the activation check and reports success when the code is 0 or -4, and
 * failure otherwise. Because runCheck returns 0 when called within 5 seconds of a prior run, such
 * a call also counts as success.
 */
package org.pelrivel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evernote.android.job.Job;

import org.bridevo.prefs.PrefsValues;
import org.welmero.extention.PlanetNeptune;

class SecondaryJob extends Job {
    private static int initState = -1;

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        // Only the first run in a process checks for a stored device id. initState is set before
        // that check, so later runs skip it even if the first run failed.
        if (initState != 0) {
            initState = 0;
            Context context = PlanetNeptune.getAppContext();
            String deviceId = PrefsValues.getString(context, context.getPackageName() + "_dna", "device_id", null);
            if (TextUtils.isEmpty(deviceId)) {
                return Result.FAILURE;
            }
        }

        return isSuccessCode(CheckScheduler.runCheck(PlanetNeptune.getAppContext()))
                ? Result.SUCCESS
                : Result.FAILURE;
    }

    static boolean isSuccessCode(int s) {
        return s == -4 || s == 0;
    }
}
