// Stand-in for the Athene offer SDK: updateOfferList makes a list of OFFER_COUNT offers for a placement,
// built from the placement id, and getCachedOffers returns it. Nothing goes on the network. A test may make
// updates fail with failUpdates(true).
package org.dions.libathene;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class AtheneLib {
    public static final int OFFER_COUNT = 3;
    public static final long EXPIRE_MILLIS = 60 * 60 * 1000L;
    private static AtheneLib instance;
    private static boolean failUpdates;
    private static IAccurateAdvertisingStatus accurateStatus;

    private final Map<String, AdAtheneProfile> profiles = new HashMap<>();

    public static synchronized AtheneLib getInstance(Context context) {
        if (instance == null) instance = new AtheneLib();
        return instance;
    }

    public static void setAccurateAdvertisingStatus(IAccurateAdvertisingStatus status) {
        accurateStatus = status;
    }

    /** Makes every later update answer 0 and leave the cache as it is; false fills again. */
    public static void failUpdates(boolean fail) {
        failUpdates = fail;
    }

    public synchronized AdAtheneProfile getCachedOffers(String placementId, String sessionId) {
        return profiles.get(placementId);
    }

    public Future<Integer> updateOfferList(final String placementId, String sessionId) {
        FutureTask<Integer> task = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (failUpdates) return 0;
                AdAtheneProfile profile = new AdAtheneProfile();
                profile.timestamp = System.currentTimeMillis();
                profile.expireMillis = EXPIRE_MILLIS;
                for (int i = 0; i < OFFER_COUNT; i++) {
                    String base = "https://offers.athene.example/" + placementId + "/" + i;
                    AdAtheneInfo info = new AdAtheneInfo();
                    info.adId = placementId + "#" + i;
                    info.packageName = "com.offer.app" + i;
                    info.downloadUrl = base + "/download";
                    info.clickUrl = base + "/click";
                    info.sourceType = "1";
                    info.contentType = "1";
                    info.tags = "game";
                    info.expireMillis = EXPIRE_MILLIS;
                    info.impressionTracking.add(base + "/impression");
                    info.clickTracking.add(base + "/track");
                    AdResourcesInfo res = new AdResourcesInfo();
                    res.title = "Offer " + i + " for " + placementId;
                    res.description = "An offer for " + placementId;
                    res.calltoAction = "Install";
                    res.iconUrl = base + "/icon.png";
                    res.banners.add(new AdResourcesInfo.AdMaterialItemInfo(base + "/banner.png"));
                    info.resources.add(res);
                    profile.adList.add(info);
                }
                synchronized (AtheneLib.this) {
                    profiles.put(placementId, profile);
                }
                return 1;
            }
        });
        task.run();
        return task;
    }

    public interface IAccurateAdvertisingStatus {
    }
}
