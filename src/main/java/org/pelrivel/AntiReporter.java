/*
 * Reacts to a successful activation by starting a secondary activation. It stores the register URL
 * in anticheat_pref, has SecondaryActivator send device info and schedule the secondary job, then
 * schedules the periodic check job. Activations whose source is referrer are skipped entirely.
 */
package org.pelrivel;

import android.content.Context;
import android.text.TextUtils;

import org.bridevo.prefs.PrefsValues;
import org.welmero.bean.ActivationBean;
import org.welmero.config.UpdateListener;
import org.welmero.extention.PlanetNeptune;

public class AntiReporter extends UpdateListener.Adapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "anti.reporter";
    private SecondaryActivator secondaryActivator;

    protected AntiReporter() {
        this.secondaryActivator = new SecondaryActivator();
        return;
    }

    @Override
    public void onActivateSuccess(ActivationBean bean) {
        super.onActivateSuccess(bean);
        // Both a positive delay and a non-empty URL are required. For example, a secondaryDelay of
        // 0 or an empty registerUrl leads to no scheduling at all.
        if (!"referrer".equals(bean.source)) {
            if (bean.secondaryDelay > 0 && !TextUtils.isEmpty(bean.registerUrl)) {
                this.onSecondaryActivationStart(PlanetNeptune.getAppContext(), bean.registerUrl, bean.secondaryDelay);
            } else {
                int delay = bean.secondaryDelay;
            }
        }
        return;
    }

    private void onSecondaryActivationStart(final Context context, final String str, long delay) {
        if (delay > 0L) {
            setRegisterUrl(context, str);
            secondaryActivator.activateSecondary(context, delay);
            CheckScheduler.scheduleCheckJob();
        }
        return;
    }

    /**
     * An empty URL removes the key rather than storing an empty string, so
     * RegisterJob.getServerUrl then reads its null default.
     */
    private void setRegisterUrl(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            PrefsValues.remove(context, "anticheat_pref", "key_register_url");
        } else {
            PrefsValues.putString(context, "anticheat_pref", "key_register_url", str);
        }
        return;
    }
}
