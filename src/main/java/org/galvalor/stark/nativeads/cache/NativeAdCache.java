/*
 * Keeps per-placement lists of native ads in a singleton, in two tiers: primary lists are served
 * from the front and secondary lists from the back. Single-ad and batch polls remove what they
 * return and discard any expired or duplicate-filtered ads they pass on the way. Batch polls fill
 * from primary first and top up from secondary. pollAllAds and getValidSecondaryAds leave valid
 * ads in place and only prune expired ones. Lists are kept in descending weight order by
 * sortByWeight.
 */
package org.galvalor.stark.nativeads.cache;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.galvalor.stark.duplicate.DuplicateAdFilter;
import org.galvalor.stark.nativeads.NativeAd;

public class NativeAdCache {
    /**
     * Placement id to ads, highest weight first once sorted; this tier is polled before the
     * secondary tier.
     */
    private HashMap<String, ArrayList<NativeAd>> primaryAds = new HashMap<>();
    private HashMap<String, ArrayList<NativeAd>> secondaryAds = new HashMap<>();

    private NativeAdCache() {
    }

    private static NativeAdCache instance;

    public synchronized static NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    /**
     * Takes ads from the front until one is unexpired and passes DuplicateAdFilter.checkReturnAd;
     * rejected ads are removed for good, and when none qualify it falls back to the secondary
     * tier.
     */
    public synchronized NativeAd pollAd(String placeId) {
        ArrayList<NativeAd> ads = primaryAds.get(placeId);
        if (ads != null) {
            NativeAd ad;
            while (!ads.isEmpty()) {
                ad = ads.remove(0);
                if (!ad.getStaticNativeAd().isExpired() && DuplicateAdFilter.getInstance().checkReturnAd(ad) != null) {
                    return ad;
                }
            }
        }
        return pollSecondaryAd(placeId);
    }

    public synchronized void addAd(String placeId, NativeAd ad) {
        if (ad == null || TextUtils.isEmpty(placeId)) {
            return;
        }

        ArrayList<NativeAd> cachedNatives = primaryAds.get(placeId);
        // An absent or emptied list is replaced by a new one, so a single ad needs no sort.
        if (cachedNatives == null || cachedNatives.isEmpty()) {
            cachedNatives = new ArrayList<>();
            cachedNatives.add(ad);
            primaryAds.put(placeId, cachedNatives);
        } else {
            cachedNatives.add(ad);
            sortByWeight(cachedNatives);
        }
        Log.d("NativeAdsCache", "add cache map size = " + primaryAds.size());
        if (primaryAds.get(placeId) != null) {
            Log.d("NativeAdsCache", "cached natives size = " + primaryAds.get(placeId).size());
        }
    }

    public synchronized void addSecondaryAd(String placeId, NativeAd ad) {
        if (ad == null || TextUtils.isEmpty(placeId)) {
            return;
        }

        // Same rules as addAd, applied to the secondary tier.
        ArrayList<NativeAd> cachedNatives = secondaryAds.get(placeId);
        if (cachedNatives == null || cachedNatives.isEmpty()) {
            cachedNatives = new ArrayList<>();
            cachedNatives.add(ad);
            secondaryAds.put(placeId, cachedNatives);
        } else {
            cachedNatives.add(ad);
            sortByWeight(cachedNatives);
        }
        Log.d("NativeAdsCache", "add cache map size = " + secondaryAds.size());
        if (secondaryAds.get(placeId) != null) {
            Log.d("NativeAdsCache", "cached natives size = " + secondaryAds.get(placeId).size());
        }
    }

    // Secondary ads are taken from the end of the list.
    public NativeAd pollSecondaryAd(String placeId) {
        ArrayList<NativeAd> ads = secondaryAds.get(placeId);
        if (ads != null) {
            NativeAd ad;
            // remove(i) takes the last element each time, so the scan runs from the lowest weight
            // upward and drops rejected ads as it goes.
            for (int i = ads.size() - 1; i >= 0; i--) {
                ad = ads.remove(i);
                if (!ad.getStaticNativeAd().isExpired() && DuplicateAdFilter.getInstance().checkReturnAd(ad) != null) {
                    return ad;
                }
            }
        }
        return null;
    }

    public ArrayList<NativeAd> pollSecondaryAds(String placeId, int size) {
        if (TextUtils.isEmpty(placeId)) {
            // Returns null for an empty id or an empty tier, but an empty list when entries
            // existed and all were rejected.
            return null;
        }

        ArrayList<NativeAd> ads = secondaryAds.get(placeId);
        if (ads != null && !ads.isEmpty()) {
            ArrayList<NativeAd> nativeAds = new ArrayList<>();
            NativeAd ad;
            // Stops once size ads are collected; e.g. size 2 over five entries removes entries
            // from the end only until two valid ones are found.
            for (int i = ads.size() - 1; i >= 0 && nativeAds.size() < size; i--) {
                ad = ads.remove(i);
                if (!ad.getStaticNativeAd().isExpired() && DuplicateAdFilter.getInstance().checkReturnAd(ad) != null) {
                    nativeAds.add(ad);
                }
            }
            return nativeAds;
        }
        return null;
    }

    public ArrayList<NativeAd> getValidSecondaryAds(String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }

        ArrayList<NativeAd> ads = secondaryAds.get(placeId);
        if (ads != null && !ads.isEmpty()) {
            ArrayList<NativeAd> validAds = new ArrayList<>();
            NativeAd ad;
            // Scanning from the end lets remove(i) drop expired ads without shifting the entries
            // still to be visited.
            for (int i = ads.size() - 1; i >= 0; i--) {
                ad = ads.get(i);
                if (ad.getStaticNativeAd().isExpired()) {
                    ads.remove(i);
                } else if (DuplicateAdFilter.getInstance().checkAd(ad)) {
                    validAds.add(ad);
                }
            }
            if (!validAds.isEmpty()) {
                sortByWeight(validAds);
            }
            return validAds;
        }
        return null;
    }

    public synchronized void addAds(String placeId, ArrayList<NativeAd> ads) {
        if (ads == null || ads.isEmpty() || TextUtils.isEmpty(placeId)) {
            return;
        }

        ArrayList<NativeAd> cachedNatives = primaryAds.get(placeId);
        if (cachedNatives == null || cachedNatives.isEmpty()) {
            // In this branch the caller's own list object becomes the stored list.
            primaryAds.put(placeId, ads);
        } else {
            cachedNatives.addAll(ads);
        }
        sortByWeight(cachedNatives);
    }

    public synchronized ArrayList<NativeAd> pollAds(String placeId, int size) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }

        ArrayList<NativeAd> ads = primaryAds.get(placeId);
        ArrayList<NativeAd> nativeAds = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            NativeAd ad;
            // Removes from the front until size valid ads are found or the list is empty; rejected
            // ads are lost.
            while (ads.size() > 0 && nativeAds.size() < size) {
                ad = ads.remove(0);
                if (ad != null && !ad.getStaticNativeAd().isExpired() && DuplicateAdFilter.getInstance().checkReturnAd(ad) != null) {
                    nativeAds.add(ad);
                }
            }
            // A full batch from the primary tier is returned without touching the secondary tier.
            if (nativeAds.size() >= size) {
                sortByWeight(nativeAds);
                return nativeAds;
            }
        }

        // Asks the secondary tier only for the shortfall; e.g. size 3 with 2 primary hits requests
        // 1 more.
        List<NativeAd> ads1 = pollSecondaryAds(placeId, size - nativeAds.size());
        if (ads1 != null && ads1.size() > 0) {
            nativeAds.addAll(ads1);
        }
        sortByWeight(nativeAds);
        return nativeAds;
    }

    public synchronized ArrayList<NativeAd> pollAllAds(String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }

        ArrayList<NativeAd> ads = primaryAds.get(placeId);
        ArrayList<NativeAd> nativeAds = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            NativeAd ad;
            // Like getValidSecondaryAds for the primary tier, and null entries are pruned here
            // too.
            for (int i = ads.size() - 1; i >= 0; i--) {
                ad = ads.get(i);
                if (ad == null || ad.getStaticNativeAd().isExpired()) {
                    ads.remove(i);
                } else if (DuplicateAdFilter.getInstance().checkAd(ad)) {
                    nativeAds.add(ad);
                }
            }
            Log.d("NativeAdsCache", "get nativeAds size = " + nativeAds.size());
        }

        List<NativeAd> ads1 = getValidSecondaryAds(placeId);
        if (ads1 != null && ads1.size() > 0) {
            nativeAds.addAll(ads1);
        }
        sortByWeight(nativeAds);
        return nativeAds;
    }

    public int countAds(String placeId) {
        int size = 0;
        if (TextUtils.isEmpty(placeId)) {
            return size;
        }
        // Counts stored entries as they are, including expired ones, since nothing is filtered
        // here.
        ArrayList<NativeAd> defaultAds = primaryAds.get(placeId);
        ArrayList<NativeAd> secondaryAds = this.secondaryAds.get(placeId);
        if (defaultAds != null && !defaultAds.isEmpty()) {
            size += defaultAds.size();
        }
        if (secondaryAds != null && !secondaryAds.isEmpty()) {
            size += secondaryAds.size();
        }
        return size;
    }

    public boolean hasAds(String placeId) {
        int count = countAds(placeId);
        return count > 0;
    }

    private void sortByWeight(ArrayList<NativeAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        // Collections.sort is stable, so ads of equal weight keep their insertion order.
        Collections.sort(ads, new Comparator<NativeAd>() {
            @Override
            public int compare(NativeAd lhs, NativeAd rhs) {
                // Comparing rhs to lhs gives descending order; weights 0.2, 0.9, 0.5 end as 0.9,
                // 0.5, 0.2.
                return (Float.valueOf(rhs.getStaticNativeAd().getWeight())).compareTo(lhs.getStaticNativeAd().getWeight());
            }
        });
    }
}
