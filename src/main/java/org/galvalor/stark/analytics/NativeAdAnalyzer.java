/*
 * Pulls advertiser, package, price and type details out of native ad objects from the AdMob,
 * Facebook and MoPub SDKs and writes them into a caller-supplied Bundle. analyzeAndReport picks
 * one of three per-network analyzers by the ad's runtime class. Each analyzer reads non-public SDK
 * fields by reflection, through getNestedField and getField or the depth-limited
 * findAdvertiserJson search, and fills an AdData. reportData then copies that AdData into the
 * bundle. Reflection failures are caught and logged, so a missing field yields null or empty
 * values rather than an exception. The AdMob path also sends an event through EventLogger when a
 * session id is present and the fallback search recorded a path.
 */
package org.galvalor.stark.analytics;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.StaticNativeAd;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.galvalor.stark.bodensee.EventLogger;

public class NativeAdAnalyzer {

    /**
     * Both arguments must be non-null. An ad of any other class leaves analyzeData null, so
     * reportData only logs and the bundle is left untouched. Only the AdMob branch reads
     * "session_id_s".
     */
    public static void analyzeAndReport(Bundle bundle, Object originalAd) {
        Log.i("NativeAnalyzeHelper", "#analyzeAd $ ad = " + (originalAd == null ? "null" : originalAd.toString()));
        if (originalAd == null || bundle == null) {
            return;
        }

        AdData analyzeData = null;
        if (originalAd instanceof NativeAd) {
            String sessionId = bundle.getString("session_id_s");
            analyzeData = analyzeAdmobAd(sessionId, (NativeAd) originalAd);
        } else if (originalAd instanceof com.facebook.ads.NativeAd) {
            analyzeData = analyzeFbAd((com.facebook.ads.NativeAd) originalAd);
        } else if (originalAd instanceof com.mopub.nativeads.NativeAd) {
            analyzeData = analyzeMopubAd((com.mopub.nativeads.NativeAd) originalAd);
        }
        
        reportData(bundle, analyzeData);
    }

    private static void reportData(Bundle bundle, AdData analyzeData) {
        if (bundle != null && analyzeData != null) {
            bundle.putString("advertiser_s", analyzeData.advertiser);
            bundle.putString("pkg_s", analyzeData.pkg);
            bundle.putString("bid_price_s", analyzeData.bidPrice);
            bundle.putString("charge_price_s", analyzeData.chargePrice);
            // A null or empty type is written as "NULL". The MoPub analyzer never sets type, so
            // MoPub ads always report "NULL" here. The other values may be put as null.
            bundle.putString("type_s", TextUtils.isEmpty(analyzeData.type) ? "NULL" : analyzeData.type);
            Log.i("NativeAnalyzeHelper", "#reportData = " + bundle.toString());
        } else {
            Log.i("NativeAnalyzeHelper", "#reportData bundle == null || analyzeData == null");
        }
    }

    private static AdData analyzeMopubAd(com.mopub.nativeads.NativeAd nativeAd) {
        Log.i("NativeAnalyzeHelper", "#analyzeMopubAd $ nativeAd; sessionId == null ");
        if (nativeAd == null) {
            return null;
        }

        String advertiser = "";
        String bidPrice = "";
        String chargePrice = "";
        String title = "";
        try {

            HashSet<String> impressionTrackers = (HashSet<String>) getNestedField(nativeAd, "mImpressionTrackers");
            Log.i("NativeAnalyzeHelper", "#analyzeMopubAd mImpressionTrackers = " + impressionTrackers);

            // If the reflected set is null, iterating it throws NullPointerException. The catch
            // below logs it, and all three values stay empty.
            for (String tracker : impressionTrackers) {
                if (TextUtils.isEmpty(tracker) || !tracker.startsWith("http://mpx.mopub.com/imp?")) {
                    continue;
                }

                String[] items = tracker.split("\\?")[1].split("&");
                Map<String, String> params = new HashMap<>(20);
                for (String item : items) {
                    String[] param = item.split("=");
                    params.put(param[0], param[1]);
                }

                advertiser = params.get("ad_domain");
                bidPrice = params.get("bid_price");
                chargePrice = params.get("charge_price");
                // Only the first matching tracker is used.
                break;
            }
        } catch (Throwable e) {
            Log.e("NativeAnalyzeHelper", "#analyzeMopubAd e " + e.toString());
        }

        try {
            BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
            if (baseNativeAd != null) {
                // A base ad of a different class throws ClassCastException here. It is caught
                // below and the title stays empty.
                StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;
                title = staticNativeAd.getTitle();
            }
            Log.i("NativeAnalyzeHelper", "#analyzeMopubAd title = " + title);
        } catch (Throwable e) {
            Log.e("NativeAnalyzeHelper", "#analyzeMopubAd e " + e.toString());
        }

        AdData analyzeData = new AdData();
        analyzeData.title = title;
        analyzeData.advertiser = advertiser;
        analyzeData.bidPrice = bidPrice;
        analyzeData.chargePrice = chargePrice;
        Log.i("NativeAnalyzeHelper", "#analyzeMopubAd = " + analyzeData.toString());
        return analyzeData;
    }

    /**
     * Reads the action URL through fields "a", then "d", then "uriString". An open_link URL gives
     * type "0", and a store URL gives type "1". Each kind has its own advertiser parser and its
     * own package field. type stays "NULL" when the URL is empty or matches neither prefix.
     */
    private static AdData analyzeFbAd(com.facebook.ads.NativeAd nativeAd) {
        Log.i("NativeAnalyzeHelper", "#analyzeFbAd $ nativeAd");
        if (nativeAd == null) {
            return null;
        }

        String advertiser = "";
        String pkg = "";
        String type = "NULL";
        try {
            Object mAdDataModel = getNestedField(nativeAd, "a");
            String actUrl = (String) getNestedField(mAdDataModel, "d", "uriString");
            Log.i("NativeAnalyzeHelper", "#analyzeFbAd $ nativeAd actUrl = " + actUrl);

            if (!TextUtils.isEmpty(actUrl)) {
                if (actUrl.startsWith("fbad://open_link")) {
                    type = "0";
                    advertiser = parseFbContentAdAdvertiser(actUrl);
                    pkg = (String) getNestedField(mAdDataModel, "i");
                } else if (actUrl.startsWith("fbad://store")) {
                    type = "1";
                    advertiser = parseFbInstallAdAdvertiser(actUrl);
                    Object appPkgWrapper = getNestedField(mAdDataModel, "o");
                    if (appPkgWrapper != null && appPkgWrapper instanceof HashSet) {
                        // The package is the set's toString form, for example "[com.example.app]"
                        // for a one-element set, not a bare name.
                        pkg = appPkgWrapper.toString();
                    }
                }

                // If parsing gave nothing, the whole URL is used. After the swap below, that URL
                // ends up in pkg.
                if (TextUtils.isEmpty(advertiser)) {
                    advertiser = actUrl;
                }
                Log.i("NativeAnalyzeHelper", "#analyzeFbAd advertiser =  " + advertiser);
                Log.i("NativeAnalyzeHelper", "#analyzeFbAd pkg =  " + pkg);

                // the reported advertiser and pkg values change places
                String swap = pkg;
                pkg = advertiser;
                advertiser = swap;
            }
        } catch (Throwable e) {
            Log.e("NativeAnalyzeHelper", "#analyzeFbAd e " + e.toString());
        }

        AdData analyzeData = new AdData();
        // getAdTitle runs outside the try, so an exception from it reaches the caller.
        analyzeData.title = nativeAd.getAdTitle();
        analyzeData.advertiser = advertiser;
        analyzeData.pkg = pkg;
        analyzeData.type = type;
        Log.i("NativeAnalyzeHelper", "#analyzeFbAd dst advertiser =  " + advertiser);
        Log.i("NativeAnalyzeHelper", "#analyzeFbAd dst pkg =  " + pkg);

        return analyzeData;
    }

    /**
     * Content ads take their advertiser text from getAdvertiser and look up JSON along two fixed
     * field paths. Install ads use two other paths, and sourceFrom records "j" or "a" for the path
     * tried last. If no fixed path yields a JSONObject, findAdvertiserJson searches the ad's
     * fields instead.
     */
    private static AdData analyzeAdmobAd(String sessionId, NativeAd nativeAd) {
        Log.i("NativeAnalyzeHelper", "#analyzeAdmobAd $ nativeAd");
        if (nativeAd == null) {
            return null;
        }

        Object searchResult = null;
        String str = "";
        String isRecordFrom = "false";
        String sourceFrom = "U_L";
        String type = "U_K";
        String pkgNameFrom = "NULL";

        if (nativeAd instanceof NativeContentAd) {
            pkgNameFrom = "0";
            CharSequence temp = ((NativeContentAd) nativeAd).getAdvertiser();

            if (temp != null) {
                str = temp.toString();
            }

            searchResult = getNestedField(nativeAd, "zzHu", "zzGA", "zzGM");
            if (!(searchResult instanceof JSONObject)) {
                searchResult = getNestedField(nativeAd, "zzHu", "zzrk", "h", "f");
            }
            type = "contentAd";
            // For content ads, sourceFrom carries the advertiser text itself.
            sourceFrom = str;

        } else if (nativeAd instanceof NativeAppInstallAd) {
            pkgNameFrom = "1";
            searchResult = getNestedField(nativeAd, "zzHr", "zzrk", "j", "f");
            sourceFrom = "j";

            if (!(searchResult instanceof JSONObject)) {
                searchResult = getNestedField(nativeAd, "zzHr", "zzrk", "a", "f");
                sourceFrom = "a";
            }
            type = "installAd";
        }

        // A fixed path that returned any non-null value marks isRecordFrom "true", even when that
        // value is not a JSONObject and the fallback search runs anyway.
        if (searchResult != null) {
            isRecordFrom = "true";
        }

        JSONObject jsonObject = null;
        StringBuffer path = new StringBuffer();
        if (searchResult instanceof JSONObject) {
            jsonObject = (JSONObject) searchResult;
        } else {
            // Starting at step 1 with stepMax 5 allows five levels of nesting, reading at most 20
            // fields per object.
            jsonObject = findAdvertiserJson(nativeAd, 1, 20, 5, path);
            Log.d("NativeAnalyzeHelper", "json path: " + path.toString());
        }

        AdData adData = collectAdmobInfo(jsonObject, nativeAd instanceof NativeAppInstallAd);

        // path is filled only by the fallback search, and only when it finds a match. The event is
        // therefore sent only when the fixed paths failed and the search succeeded.
        if (!TextUtils.isEmpty(sessionId) && path.length() > 0) {
            EventLogger.reportEvent(sessionId, type, sourceFrom, isRecordFrom, adData.advertiser, adData.pkg, path.toString());
        }

        // With no advertiser, the content-ad advertiser text goes into pkg and overwrites any
        // app_id. For install ads str is empty.
        if (TextUtils.isEmpty(adData.advertiser)) {
            adData.pkg = str;
        }
        // type ends up "0" for content ads, "1" for install ads and "NULL" otherwise.
        adData.type = pkgNameFrom;

        return adData;
    }

    // Walks declared fields by reflection, up to fieldMax fields per level and stepMax levels deep,
    // looking for a JSONObject that holds "advertiser" or "app_id"; the field names found are appended to path.
    private static JSONObject findAdvertiserJson(Object object, int step, int fieldMax, int stepMax, StringBuffer path) {
        JSONObject ret = null;
        // The only caller passes 1, so a non-positive step stops at once.
        if (step <= 0) {
            return ret;
        }

        try {

            Field[] fields = object.getClass().getDeclaredFields();
            // count rises for every field visited, including null and skipped ones, so fieldMax
            // caps fields examined per object. With 30 declared fields and fieldMax 20, only
            // fields 0 to 19 are read.
            for (int i = 0, len = fields.length, count = 0; i < len && ++count <= fieldMax; i++) {
                Field field = fields[i];

                try {

                    field.setAccessible(true);
                    Object subObj = field.get(object);

                    if (subObj == null) {
                        continue;
                    }

                    // These leaf and container types are never searched further.
                    if (subObj instanceof Integer
                            || subObj instanceof String
                            || subObj instanceof Boolean
                            || subObj instanceof Double
                            || subObj instanceof Uri
                            || subObj instanceof List
                            || subObj instanceof Bundle
                            || subObj instanceof VideoController) {
                        continue;
                    }

                    if (subObj instanceof JSONObject) {
                        JSONObject subJsonObj = (JSONObject) subObj;
                        if (subJsonObj.has("advertiser") || subJsonObj.has("app_id")) {
                            // path is built from the innermost field outward. A match in field "x"
                            // reached through field "y" leaves "x|y|".
                            path.append(field.getName()).append("|");
                            return subJsonObj;
                        }
                    }

                    // With stepMax 5, the call at step 5 still inspects its fields but recurses no
                    // further. Objects are not tracked, so only this depth limit stops reference
                    // cycles.
                    if (step < stepMax) {
                        ret = findAdvertiserJson(subObj, step + 1, fieldMax, stepMax, path);
                    }

                    if (ret != null) {
                        path.append(field.getName()).append("|");
                        return ret;
                    }

                } catch (Exception e) {
                    // A field that fails to read is skipped, and the remaining fields are still
                    // tried.
                    Log.e("NativeAnalyzeHelper", "", e);
                }
            }
        } catch (Exception e) {
            Log.e("NativeAnalyzeHelper", "", e);
        }
        return ret;
    }

    /**
     * optString returns "" for absent keys, and a null object leaves all three values empty. For
     * install ads, an empty advertiser is replaced by app_id.
     */
    private static AdData collectAdmobInfo(JSONObject jsonObject, boolean isNativeAppInstallAd) {
        Log.i("NativeAnalyzeHelper", "#collectAdmobInfo " + (jsonObject == null ? "jsonObject == null" : "jsonObject = " + jsonObject.toString()));
        String title = "";
        String advertiser = "";
        String pkg = "";
        try {
            if (jsonObject != null) {
                title = jsonObject.optString("headline");
                advertiser = jsonObject.optString("advertiser");
                pkg = jsonObject.optString("app_id");
            }
        } catch (Throwable e) {
            Log.i("NativeAnalyzeHelper", "#collectAdmobInfo e = " + e.toString());
        }

        AdData adData = new AdData();
        adData.title = title;
        adData.pkg = pkg;
        adData.advertiser = advertiser;
        if (isNativeAppInstallAd && TextUtils.isEmpty(advertiser)) {
            adData.advertiser = pkg;
        }
        return adData;
    }

    /**
     * Takes the text after the first URL-encoded "://" up to the next encoded "/". For example,
     * "...%3A%2F%2Fshop.example.com%2Fitem" gives "shop.example.com". It returns "" when no
     * encoded "://" is present.
     */
    private static String parseFbContentAdAdvertiser(String url) {
        String advertiser = "";

        if (!TextUtils.isEmpty(url)) {
            try {
                String[] temp = url.split("%3A%2F%2F");
                if (temp != null && temp.length > 1 && !TextUtils.isEmpty(temp[1])) {
                    temp = temp[1].split("%2F");
                    if (temp != null && temp.length > 0) {
                        advertiser = temp[0];
                    }
                }
            } catch (Exception e) {
                Log.e("NativeAnalyzeHelper", "parseFbContentAdAdvertiser error", e);
            }
        }

        Log.i("NativeAnalyzeHelper", "#parseFbContentAdAdvertiser advertiser =  " + advertiser);
        return advertiser;
    }

    private static String parseFbInstallAdAdvertiser(String url) {
        String targetId = "";

        if (!TextUtils.isEmpty(url)) {
            try {
                String[] temp = url.split("&");
                if (temp != null && temp.length > 0 && !TextUtils.isEmpty(temp[0])) {
                    temp = temp[0].split("=");
                    if (temp != null && temp.length > 1) {
                        targetId = temp[1];
                    }
                }
            } catch (Exception e) {
                Log.e("NativeAnalyzeHelper", "parseFbInstallAdAdvertiser error", e);
            }
        }

        Log.i("NativeAnalyzeHelper", "#parseFbInstallAdAdvertiser advertiser =  " + targetId);
        return targetId;
    }

    /**
     * Follows the names in order. A failed step makes getField return null, and the next step's
     * obj.getClass() throws inside getField, which also returns null. A broken path therefore
     * yields null. With no names, obj is returned unchanged.
     */
    private static Object getNestedField(Object obj, String... path) {
        try {
            for (String name : path) {
                obj = getField(obj, name);
            }
            return obj;
        } catch (Exception e) {
            Log.e("NativeAnalyzeHelper", "", e);
        }
        return null;
    }

    /**
     * getDeclaredField sees only fields declared on the exact runtime class, not inherited ones.
     */
    private static Object getField(Object obj, String name) {
        try {
            Field field = obj.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            Log.e("NativeAnalyzeHelper", "", e);
        }
        return null;
    }

    /**
     * All fields start null, and each analyzer sets only some of them.
     */
    private static class AdData {
        String advertiser;
        String pkg;
        String bidPrice;
        String chargePrice;
        String type;
        String title;
    }
}
