/*
 * Periodic check job. It runs the activation check if its time has come, then reschedules itself
 * unless the check is finished or outside its time window.
 */
package org.pelrivel;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;

import org.welmero.extention.PlanetNeptune;

class CheckJob extends Job {
    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        CheckScheduler.runIfDue(PlanetNeptune.getAppContext());

        if (!CheckScheduler.isCheckOverdue(PlanetNeptune.getAppContext())) {
            CheckScheduler.scheduleCheckJob();

        }
        return Result.SUCCESS;
    }
}
