/*
 * Maps an ad's track key to a weak reference, so report events can find the ad later without
 * keeping it alive. AdFillEvent.prepare reads entries and AdShowEvent.finish removes them. All
 * access is synchronized on the class.
 */
package org.galvalor.stark.bodensee;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.galvalor.stark.nativeads.StaticNativeAd;

public class NativeAdCache{

    private static HashMap<String,WeakReference<StaticNativeAd>> cache = new HashMap<>(32);

    public static synchronized void cacheAd(StaticNativeAd ad){
        if(ad==null)return;
        final String key = ad.getTrackKey();
        if(TextUtils.isEmpty(key))return;
        if(cache==null)
            cache = new HashMap<>(32);
        // A second ad with the same track key replaces the earlier entry.
        cache.put(key,new WeakReference<>(ad));
    }

    public static synchronized void removeAd(String key){
        if(cache==null||TextUtils.isEmpty(key))return;
        cache.remove(key);
    }

    public static synchronized StaticNativeAd getAd(String key){
        if(TextUtils.isEmpty(key)||cache==null)return null;
        WeakReference<StaticNativeAd> reference = cache.get(key);
        // Returns null when the key is unknown or the ad has already been garbage-collected.
        return reference!=null?reference.get():null;
    }

}
