/*
 * Fetches cross-promotion offers for the FAMILY_APP_UNION type. A background task reads the
 * ZurichLib cache for the entryType, subtype and position inherited from UnionNative, and
 * refreshes it only when the cached list is missing, empty or expired. A UI-thread continuation
 * then hands the resulting profile to onOffersLoaded, as long as a listener is still set.
 */
package org.galvalor.stark.nativeads.adapter;

import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.dions.zurich.AdvertisingProfile;
import org.dions.zurich.ZurichLib;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.cache.SparseIntCache;

public class FamilyAppUnionNative extends UnionNative {
    @Override
    protected CustomEventType getEventType() {
        return CustomEventType.FAMILY_APP_UNION;
    }

    @Override
    protected void requestOffers() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                return fetchProfile();
            }

            public AdvertisingProfile fetchProfile() {
                AdvertisingProfile profile = null;
                try {
                    Log.i("UnionNative", "doInBackground");
                    ZurichLib zurichLib = ZurichLib.getInstance(context);
                    profile = zurichLib.getCachedOffers(entryType, subtype, position);
                    // The stored value for this entryType is reset to 0 on every fetch, before the
                    // cache is checked.
                    SparseIntCache.getInstance().putValue(entryType, 0);
                    if (profile != null && profile.appList != null && profile.appList.size() > 0 && !profile.isExpired()) {
                        // A fresh, non-empty cached list is used as it is; the only change is that
                        // the client's ip field is set.
                        zurichLib.ip = "203.0.113.10";
                    } else {
                        Log.d("UnionNative", "updateOfferList");
                        // get() blocks this background thread until the refresh finishes, and then
                        // the cache is read again. An exception leaves profile at its last value,
                        // possibly null.
                        zurichLib.updateOfferList(entryType, subtype, position).get();
                        profile = zurichLib.getCachedOffers(entryType, subtype, position);
                        Log.d("UnionNative", "profile = " + profile);
                    }
                } catch (Exception e) {
                    Log.e("UnionNative", "loadAd error", e);
                }

                return profile;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task task) {
                return handleResult(task);
            }

            public Boolean handleResult(Task<Object> task) {
                Log.i("UnionNative", "onTaskFinish = " + task);
                // A null profile is still passed on, so onOffersLoaded receives failed fetches
                // too.
                if (task != null && listener != null) {
                    onOffersLoaded((AdvertisingProfile) task.getResult());
                }
                return true;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }
}
