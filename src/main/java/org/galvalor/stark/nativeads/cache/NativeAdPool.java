/*
 * Holds one weight-ordered list of native ads per placement in a singleton; adding sorts highest
 * weight first, and pollAd removes from the front while skipping expired or null ads.
 */
package org.galvalor.stark.nativeads.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.galvalor.stark.nativeads.NativeAd;

public class NativeAdPool {
    private HashMap<String, List<NativeAd>> adLists = new HashMap<>();
    private static NativeAdPool instance;

    private NativeAdPool() {
    }

    public synchronized static NativeAdPool getInstance() {
        if (instance == null) {
            instance = new NativeAdPool();
        }
        return instance;
    }

    public void addAd(String placeId, NativeAd ad) {
        // The first ad for a placement creates the list; later adds append and re-sort.
        if (adLists.containsKey(placeId)) {
            List<NativeAd> ads = adLists.get(placeId);
            if (ads != null) {
                ads.add(ad);
                sortByWeight(ads);
            }
        } else {
            List<NativeAd> ads = new ArrayList<>();
            ads.add(ad);
            adLists.put(placeId, ads);
        }
    }

    public NativeAd pollAd(String placeId) {
        if (adLists.containsKey(placeId)) {
            List<NativeAd> ads = adLists.get(placeId);
            if (ads != null && !ads.isEmpty()) {
                NativeAd ad;
                // Expired or null ads met on the way are removed and lost.
                while (!ads.isEmpty()) {
                    ad = ads.remove(0);
                    if (ad != null && !ad.isExpired()) {
                        return ad;
                    }
                }
            }
        }
        return null;
    }

    public boolean isEmpty(String placeId) {
        return adLists.size() == 0;
    }

    public NativeAd peekAd(String placeId) {
        if (adLists.containsKey(placeId)) {
            List<NativeAd> ads = adLists.get(placeId);
            if (ads != null && !ads.isEmpty()) {
                // Returns the head without removing it and without checking expiry.
                return ads.get(0);
            }
        }
        return null;
    }

    public List<NativeAd> getAds(String placeId) {
        // Returns the stored list itself, so changes to it change the pool.
        return adLists.containsKey(placeId) ? adLists.get(placeId) : null;
    }

    private void sortByWeight(List<NativeAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        // Descending by weight, with equal weights keeping insertion order.
        Collections.sort(ads, new Comparator<NativeAd>() {
            @Override
            public int compare(NativeAd lhs, NativeAd rhs) {
                return (Float.valueOf(rhs.getStaticNativeAd().getWeight())).compareTo(lhs.getStaticNativeAd().getWeight());
            }
        });
    }
}
