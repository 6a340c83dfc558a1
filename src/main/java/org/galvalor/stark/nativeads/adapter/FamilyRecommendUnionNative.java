/*
 * Fetches cross-promotion offers for the FAMILY_APP_RECOMMEND type and steps through them with a
 * persisted index. The background task reuses the cached list when it is fresh and still holds
 * enough entries past the saved index; otherwise it refreshes the list. The UI-thread continuation
 * resets the index whenever the first offer's package changes. The index and the last
 * first-package name live in StarkSharedPref, so the rotation survives restarts and is shared by
 * every instance.
 */
package org.galvalor.stark.nativeads.adapter;

import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.dions.zurich.AdvertisingProfile;
import org.dions.zurich.AppDownloadInfo;
import org.dions.zurich.ZurichLib;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.share.StarkSharedPref;

public class FamilyRecommendUnionNative extends UnionNative {
    @Override
    protected CustomEventType getEventType() {
        return CustomEventType.FAMILY_APP_RECOMMEND;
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
                    int lastIndex = getCachedIndex();
                    int limitCount = adCount;
                    ZurichLib zurichLib = ZurichLib.getInstance(context);
                    profile = zurichLib.getCachedOffers(entryType, subtype, position);

                    boolean needUpdate = true;
                    if (profile != null && profile.appList != null) {
                        int size = profile.appList.size();
                        if (profile != null && !profile.isExpired()) {
                            // Enough entries remain when adCount fits between the saved index and
                            // the end. With 5 offers and index 3, adCount 2 gives 2 <= 2 and keeps
                            // the cache, while adCount 3 forces a refresh; with adCount 1, index 4
                            // keeps it and index 5 refreshes.
                            if ((limitCount == 1 && lastIndex < size) || (limitCount <= (size - lastIndex))) {
                                needUpdate = false;
                            }
                        }
                    }
                    // Here the ip field is set only before a refresh, and get() blocks the
                    // background thread until updateOfferList completes.
                    if (needUpdate) {
                        zurichLib.ip = "203.0.113.10";
                        zurichLib.updateOfferList(entryType, subtype, position).get();
                        profile = zurichLib.getCachedOffers(entryType, subtype, position);
                        Log.d("UnionNative", "profile = " + profile);
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, so profile may come back null or stale.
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
                if (task != null && listener != null) {
                    AdvertisingProfile profile = (AdvertisingProfile) task.getResult();
                    if (profile != null && !profile.isExpired() && profile.appList != null && profile.appList.size() > 0) {
                        // The package name of the first offer from the previous fetch is the
                        // marker used to tell whether the list has changed.
                        String cachedPackageName = StarkSharedPref.getString(context, "sp.key.last.package.name", "");
                        AppDownloadInfo downloadInfo = profile.appList.get(0);
                        if (downloadInfo != null) {
                            String newPkgName = downloadInfo.packageName;
                            if (!TextUtils.isEmpty(newPkgName) && !newPkgName.equals(cachedPackageName)) {
                                //如果第一条id不是上次第一条id，则重置下标
                                saveCachedIndex(0);
                                StarkSharedPref.setString(context, "sp.key.last.package.name", newPkgName);
                            }
                        }
                    }
                    // Called after any index reset, so the saved index already matches the new
                    // list; it also receives null or expired profiles.
                    onOffersLoaded(profile);
                }
                return true;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    /**
     * Replaces the base index storage with a shared preference, which returns 0 when nothing has
     * been saved.
     */
    @Override
    protected int getCachedIndex() {
        return StarkSharedPref.getInt(context, "sp.key.last.loop.index", 0);
    }

    @Override
    protected void saveCachedIndex(int index) {
        StarkSharedPref.setInt(context, "sp.key.last.loop.index", index);
    }

}
