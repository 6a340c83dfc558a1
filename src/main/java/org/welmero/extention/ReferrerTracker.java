package org.welmero.extention;

import android.content.Context;
import android.text.TextUtils;

import org.bridevo.prefs.PrefsValues;
import org.quaroro.client.ResponseCallback;
import org.quaroro.client.Result;
import org.welmero.bean.ActivationBean;

/**
 * The install referrer: kept when it arrives, then sent once with a "referrer" activation.
 */
public class ReferrerTracker {

    public static void recordReferrer(Context context, String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            PrefsValues.putString(context, "neptune", "ref_pending", referrer);
        }
    }

    /** Sends the given referrer, or the one recorded when null, unless it was sent already. */
    public static void scheduleReferrerUpload(String referrer) {
        final Context context = PlanetNeptune.getAppContext();
        if (context == null) {
            return;
        }
        final String ref = referrer != null ? referrer
                : PrefsValues.getString(context, "neptune", "ref_pending", null);
        if (TextUtils.isEmpty(ref) || ref.equals(PrefsValues.getString(context, "neptune", "ref_sent", null))) {
            return;
        }
        PlanetNeptune.getInstance().activate("referrer", ref, new ResponseCallback<ActivationBean>() {
            @Override
            public void onResult(Result<ActivationBean> response) {
                if (response.code == 0) {
                    PrefsValues.putString(context, "neptune", "ref_sent", ref);
                }
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }
}
