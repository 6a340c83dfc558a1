// Stand-in for the Zurich union-offer SDK: updateOfferList makes a list of OFFER_COUNT offers for the
// (entry type, subtype, position) key, built from that key, and getCachedOffers returns it. Nothing goes on
// the network; the ip field is kept only. A test may make updates fail with failUpdates(true).
package org.dions.zurich;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ZurichLib {
    public static final int OFFER_COUNT = 3;
    public static final long EXPIRE_MILLIS = 60 * 60 * 1000L;
    private static ZurichLib instance;
    private static boolean failUpdates;

    public String ip;
    private final Map<String, AdvertisingProfile> profiles = new HashMap<>();

    public static synchronized ZurichLib getInstance(Context context) {
        if (instance == null) instance = new ZurichLib();
        return instance;
    }

    /** Makes every later update answer 0 and leave the cache as it is; false fills again. */
    public static void failUpdates(boolean fail) {
        failUpdates = fail;
    }

    public synchronized AdvertisingProfile getCachedOffers(int entryType, int subtype, int position) {
        return profiles.get(entryType + "-" + subtype + "-" + position);
    }

    public Future<Integer> updateOfferList(final int entryType, final int subtype, final int position) {
        FutureTask<Integer> task = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (failUpdates) return 0;
                String key = entryType + "-" + subtype + "-" + position;
                AdvertisingProfile profile = new AdvertisingProfile();
                profile.timestamp = System.currentTimeMillis();
                profile.expireTime = EXPIRE_MILLIS;
                for (int i = 0; i < OFFER_COUNT; i++) {
                    AdvertisingItem item = new AdvertisingItem();
                    item.adId = key + "#" + i;
                    item.packageName = "com.offer.app" + i;
                    item.label = "Offer " + i + " for " + key;
                    item.description = "An offer for " + key;
                    item.extra = "{\"1\":\"Install\"}";
                    item.bannerUrl = "https://offers.zurich.example/" + key + "/" + i + "/banner.png";
                    item.iconUrl = "https://offers.zurich.example/" + key + "/" + i + "/icon.png";
                    item.downloadUrl = "https://offers.zurich.example/" + key + "/" + i + "/download";
                    item.impressionUrl = "https://offers.zurich.example/" + key + "/" + i + "/impression";
                    item.clickUrl = "https://offers.zurich.example/" + key + "/" + i + "/click";
                    item.tags = "game";
                    item.action = 1;
                    profile.appList.add(item);
                }
                synchronized (ZurichLib.this) {
                    profiles.put(key, profile);
                }
                return 1;
            }
        });
        task.run();
        return task;
    }
}
