/*
 * Decides whether a loaded native ad may be shown by remembering, per ad unit, the ids of recently
 * recorded ads, both as a bounded list of the last count ids and as a map from id to its
 * last-recorded time. Limits come from FilterConfig entries set through the add*Filter methods,
 * and a unit with no entry, or with neither count nor interval above zero, lets every ad through.
 * checkReturnAd and checkReturnAdForNetwork check the ad and record it, sending a repeat back to
 * the NativeAdCache secondary cache. checkAd only checks. Separately, for each placement, the code
 * counts how many times in a row the same ad comes back, and checkLoad refuses new requests for a
 * while once that count reaches the limit.
 */
package org.galvalor.stark.duplicate;

import android.util.Log;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galvalor.stark.common.util.Utils;
import org.galvalor.stark.nativeads.NativeAd;
import org.galvalor.stark.nativeads.NativeBundle;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.cache.NativeAdCache;

/**
 * 处理和判断重复广告
 */
public class DuplicateAdFilter {

    /**
     * Created lazily by getInstance; every caller shares its maps.
     */
    private static DuplicateAdFilter instance;

    /**
     * Per unit id, the ids of the last count ads recorded, oldest first; an id found here fails
     * the count check.
     */
    private Map<String, BoundedList<Integer>> countLists;
    /**
     * Per unit id, the active config, replaced or removed by setFilter.
     */
    private Map<String, FilterConfig> filterConfigs;
    /**
     * Per unit id, a map from ad id to the millisecond time it was last recorded, capped at 100
     * ids per unit by LruMap.
     */
    private Map<String, LruMap<Integer, Long>> intervalMaps;

    // 连续重复逻辑
    private Map<Integer, Pair<Integer, Integer>> placementCounts;
    /**
     * The stored value is the time blocking began, not when it ends; checkLoad measures how long
     * ago that was.
     */
    private Map<Integer, Long> blockedUntil; // 连续重复后，开始的时间。超过多少时间之后，允许继续请求
    private long lastCleanupTime; // 上次清理时间

    private DuplicateAdFilter() {
        countLists = new HashMap<>();
        filterConfigs = new HashMap<>();
        intervalMaps = new HashMap<>();
        // 连续重复逻辑
        placementCounts = new HashMap<>();
        blockedUntil = new HashMap<>();
        // Starting from construction time means the first expiry sweep waits one full interval.
        lastCleanupTime = System.currentTimeMillis();
    }

    /**
     * The lock is taken only while no instance exists, and the second null test stops two threads
     * that both saw null from each creating one.
     */
    public static DuplicateAdFilter getInstance() {
        if (instance == null) {
            synchronized (DuplicateAdFilter.class) {
                if (instance == null) {
                    instance = new DuplicateAdFilter();
                }
            }
        }
        return instance;
    }

    /**
     * 配置重复广告的间隔时间和间隔个数
     */
    public void addIntervalFilter(String unitId, long interval, int maxSize, boolean isOpen) {
        // Leaves the consecutive-repeat fields at zero, so checkLoad never blocks for this unit.
        setFilter(unitId, new FilterConfig(interval, maxSize), isOpen);
    }

    /**
     * 配置连续重复次数及超限后禁止请求的时长
     */
    public void addCountFilter(String unitId, int interval, long maxSize, boolean isOpen) {
        // The int and long argument types select FilterConfig(int, long). The first value becomes
        // forbiddenCount and the second becomes forbiddenSecond. interval and count stay zero, so
        // checkReturnAd and checkAd let every ad for this unit through.
        setFilter(unitId, new FilterConfig(interval, maxSize), isOpen);
    }

    /**
     * 配置连续重复时长和个数，以及同间以内重复的时长和个数
     */
    public void addFilter(String unitId, long interval, int maxSize, int continuousInterval, long continuousMaxCount, boolean isOpen) {
        // Fills all four limits in one config, so the repeat checks and the load block apply
        // together.
        setFilter(unitId, new FilterConfig(interval, maxSize, continuousInterval, continuousMaxCount), isOpen);
    }

    /**
     * A new config replaces the old one whole. isOpen false removes it, which turns off every
     * check for the unit, while its stored ids and times are kept.
     */
    private void setFilter(String unitId, FilterConfig filterConfig, boolean isOpen) {
        Log.i("DuplicateAdFilter", "addFilter");
        synchronized (filterConfigs) {
            if (isOpen) {
                filterConfigs.put(unitId, filterConfig);
            } else {
                filterConfigs.remove(unitId);
            }
        }
    }

    /**
     * 检查并更新状态；重复的广告放回缓存，返回 null。
     */
    public NativeAd checkReturnAd(NativeAd ad) {
        StaticNativeAd staticNativeAd = ad.getStaticNativeAd();
        Log.i("DuplicateAdFilter", "[checkReturnAd]---title = " + staticNativeAd.getTitle());
        Log.i("DuplicateAdFilter", "bannerUrl = " + (staticNativeAd.getMainImage() != null ? staticNativeAd.getMainImage().getUrl() : ""));
        Log.i("DuplicateAdFilter", "iconUrl = " + (staticNativeAd.getIconImage() != null ? staticNativeAd.getIconImage().getUrl() : ""));
        String unitId = ad.getAdUnitId();
        FilterConfig filterConfig = filterConfigs.get(unitId);
        // With no config, or neither count nor interval above zero, the ad passes without being
        // recorded.
        if (filterConfig == null || (filterConfig.count <= 0 && filterConfig.interval <= 0)) {
            // 没有 配置，则直接返回
            Log.i("DuplicateAdFilter", "没限制重复广告间隔时间和间隔个数");
            return ad;
        }

        // Both histories are keyed by this id, so two ads that yield the same id from
        // Utils.getAdId count as one.
        int adId = Utils.getAdId(ad.getStaticNativeAd());

        // 没有重复的广告则更新状态并返回
        boolean isCountValid = checkCount(filterConfig, unitId, adId, true);
        // Each check returns true when the ad passes it, and with isUpdate true it records the ad
        // when it passes.
        boolean isTimeValid = checkInterval(filterConfig, unitId, adId, true);
        // The non-short-circuit | makes both checks run, so both histories can change even when
        // the count check already passed. The ad is kept if either check passes. Example with
        // count 3 and list [5, 7, 9]: ad 7 fails the count check but is still returned if its last
        // record is older than interval.
        boolean isDuplicate = isCountValid | isTimeValid;
        // True here means the ad may be shown.
        if (isDuplicate) {
            return ad;
        } else {
            // 有重复的广告，则重新回到队列，增加二级缓存
            NativeAdCache.getInstance().addSecondaryAd(unitId, ad);
            // Callers get null for a repeat and must try another ad; this ad remains available in
            // the secondary cache.
            return null;
        }

    }

    /**
     * Advances the consecutive-repeat count for the placement before the normal check, so the
     * count moves even when checkReturnAd then rejects the ad.
     */
    public NativeAd checkReturnAdForNetwork(NativeAd ad, NativeBundle nativeBundle) {
        Log.i("DuplicateAdFilter", "checkReturnAd-network");
        // 网络重复请求判断封装方法
        checkDuplicateContinuously(ad.getAdUnitId(), ad.getStaticNativeAd(), nativeBundle);
        return checkReturnAd(ad);
    }

    /**
     * 只做检查，不记录本次展示。
     */
    public boolean checkAd(NativeAd ad) {
        StaticNativeAd staticNativeAd = ad.getStaticNativeAd();
        Log.i("DuplicateAdFilter", "[checkAd]---title = " + staticNativeAd.getTitle());
        Log.i("DuplicateAdFilter", "bannerUrl = " + (staticNativeAd.getMainImage() != null ? staticNativeAd.getMainImage().getUrl() : ""));
        Log.i("DuplicateAdFilter", "iconUrl = " + (staticNativeAd.getIconImage() != null ? staticNativeAd.getIconImage().getUrl() : ""));
        String unitId = ad.getAdUnitId();
        int adId = Utils.getAdId(ad.getStaticNativeAd());
        FilterConfig filterConfig = filterConfigs.get(unitId);
        if (filterConfig == null || (filterConfig.count <= 0 && filterConfig.interval <= 0)) {
            // 没有 配置，则直接返回
            Log.i("DuplicateAdFilter", "没限制重复广告间隔时间和间隔个数");
            return true;
        } else {
            // 个数检查通过时不再检查时间间隔
            boolean isCountValid = checkCount(filterConfig, unitId, adId, false);
            // Same pass rule as checkReturnAd, but with isUpdate false neither history changes, so
            // calling this does not affect later results.
            boolean isDuplicate = isCountValid || checkInterval(filterConfig, unitId, adId, false);
            return isDuplicate;
        }
    }

    /**
     * Returns false when count is unset or adId is among the unit's last count ids, and true
     * otherwise. With isUpdate true, a passing ad is appended to the list, and if interval is on
     * and the ad was recorded within it, its time is also moved to now.
     */
    private boolean checkCount(FilterConfig filterConfig, String unitId, int adId, boolean isUpdate) {
        Log.i("DuplicateAdFilter", "[checkCount]---interval = " + filterConfig.count + ", unitId = " + unitId + ", adId = " + adId + ", needShow = " + isUpdate);
        if (filterConfig.count <= 0) {
            // 没有配置，则直接返回
            Log.i("DuplicateAdFilter", "没限制重复广告间隔个数");
            return false;
        }
        synchronized (countLists) {
            BoundedList<Integer> list = countLists.get(unitId);
            if (list != null) {
                Log.i("DuplicateAdFilter", "当前缓存id集合：" + list.toString());
            }
            // 是否重复
            if (list != null && list.contains(adId)) {
                // 重复了，数量超过限制，判定重复
                Log.i("DuplicateAdFilter", "数量超过限制!广告重复了!");
                return false;
            } else {
                if (isUpdate) {
                    // 开启时间间隔限制时，间隔内重复的广告也刷新时间记录
                    if (filterConfig.interval > 0) {
                        LruMap<Integer, Long> lruMap = intervalMaps.get(unitId);
                        long time = System.currentTimeMillis();
                        // Each get also moves the entry to the recent end of the access-ordered
                        // LruMap. lastTime < time skips a record from the same millisecond, so
                        // only an earlier record inside interval is refreshed.
                        if (lruMap != null && lruMap.get(adId) != null) {
                            long lastTime = lruMap.get(adId);
                            if (lastTime < time && time - lastTime < filterConfig.interval) {
                                // 不足时间间隔
                                updateIntervalMap(unitId, adId);
                            }
                        }
                    }

                    // 没有重复，添加到历史缓存队列
                    updateCountList(unitId, filterConfig.count, adId);
                }

                // list was fetched before updateCountList ran, so on a unit's first recorded ad
                // this logs null even though a list now exists.
                Log.i("DuplicateAdFilter", "广告没有重复,新缓存id集合：" + (list != null ? list.toString() : "null"));
                return true;
            }
        }
    }

    /**
     * Returns false when interval is unset or the ad was recorded less than interval milliseconds
     * ago, and true otherwise. Example: interval 60000, recorded at 1000, checked at 30000: 29000
     * < 60000, so false.
     */
    private boolean checkInterval(FilterConfig filterConfig, String unitId, int adId, boolean isUpdate) {
        Log.i("DuplicateAdFilter", "[checkInterval]---interval = " + filterConfig.interval + ", unitId = " + unitId + ", adId = " + adId + ", needShow = " + isUpdate);
        if (filterConfig == null || filterConfig.interval <= 0) {
            // 没有配置，则直接返回
            Log.i("DuplicateAdFilter", "没限制重复广告间隔时间");
            return false;
        } else {
            long time = System.currentTimeMillis();
            synchronized (intervalMaps) {
                // The sweep runs before the lookup, so an entry already older than its unit's
                // interval is gone. This unit's interval sets how often the sweep runs.
                checkRemoveExpiredTime(time, filterConfig.interval);
                LruMap<Integer, Long> lruMap = intervalMaps.get(unitId);
                if (lruMap != null) {
                    Long lastTimeL = lruMap.get(adId);
                    if (lastTimeL != null) {
                        long lastTime = lastTimeL;
                        // time must be strictly later than lastTime: a record from the same
                        // millisecond, such as one checkCount refreshed just before, passes.
                        if (time > lastTime && time - lastTime < filterConfig.interval) {
                            // 不足时间间隔
                            Log.i("DuplicateAdFilter", "不足时间间隔!广告重复了!---time = " + lastTimeL + ", remainTime = " + (time - lastTime) + ", interval = " + filterConfig.interval);
                            return false;
                        }
                    }
                }

                // On a pass the ad is recorded, even when checkCount has just appended the same
                // id.
                if (isUpdate) {
                    // 没有重复，添加到历史缓存队列
                    updateIntervalMap(unitId, adId);
                    if (filterConfig.count > 0) {
                        // 同时限制个数时，把该广告移到个数列表的末尾
                        BoundedList<Integer> list = countLists.get(unitId);
                        // Removing the id before re-adding it moves the id to the newest end. It
                        // also keeps the id from appearing twice when checkCount appended it
                        // earlier in the same checkReturnAd call.
                        if (list != null && list.contains(adId)) {
                            int index = list.indexOf(adId);
                            list.remove(index);
                        }
                        updateCountList(unitId, filterConfig.count, adId);
                    }
                }

                Log.i("DuplicateAdFilter", "广告没有重复");
                return true;
            }
        }
    }

    /**
     * 记录每个 placement 连续返回同一广告的次数
     */
    private void checkDuplicateContinuously(String adUnitId, StaticNativeAd nativeAd, NativeBundle nativeBundle) {
        // placementCounts holds, for each placement from Utils.getPlacementId, the last ad id and
        // how many times in a row it came back.
        Log.i("DuplicateAdFilter", "checkDuplicateContinously");
        FilterConfig filterConfig = filterConfigs.get(adUnitId);

        // forbiddenCount must be at least 2 and forbiddenSecond must be above zero; checkLoad uses
        // the same test, so the two stay in step.
        if (filterConfig == null || filterConfig.forbiddenCount <= 1 || filterConfig.forbiddenSecond <= 0) {
            // 没有 配置，则直接返回
            Log.i("DuplicateAdFilter", "没限制连续重复次数");
        } else {
            int placementId = Utils.getPlacementId(nativeBundle);

            long time = System.currentTimeMillis();
            int adId = Utils.getAdId(nativeAd);
            // 网络重复逻辑
            synchronized (placementCounts) {
                Pair<Integer, Integer> placementCount = placementCounts.get(placementId);
                int currentCount = 0;
                // A different ad, or the first ad seen for the placement, restarts the count at 1.
                // Example with forbiddenCount 3: A, A, B, B, B gives counts 1, 2, 1, 2, 3, and the
                // fifth call starts a block.
                if (placementCount != null && placementCount.first == adId) {
                    currentCount = placementCount.second;
                }
                // 连续重复广告次数记录
                placementCount = new Pair<>(adId, currentCount + 1);
                placementCounts.put(placementId, placementCount);

                Log.i("DuplicateAdFilter", "mForbiddenCount = " + filterConfig.forbiddenCount + ", currentCount = "
                        + (placementCount != null ? placementCount.second : null) + ", placementId = " + placementId + ", adId = " + adId);
                // The first two conditions always hold after the put above, so only the count
                // decides. Each further repeat past the limit moves the block start to now.
                if (placementCount != null && placementCount.first == adId && placementCount.second >= filterConfig.forbiddenCount) {
                    // 如果连续出现广告超过限制，则记录开始 暂停请求的时间
                    blockedUntil.put(placementId, time);
                    Log.i("DuplicateAdFilter", "连续重复次数超限，开始计时");
                } else {
                    // 广告没有连续重复，或者重复次数没超标，则删除 限制时间 的缓存
                    blockedUntil.remove(placementId);
                    Log.i("DuplicateAdFilter", "没超过连续重复次数限制");
                }
            }
        }
    }
    
    /**
     * 连续重复超限且在保护时间内时，禁止请求广告
     */
    public boolean checkLoad(String adUnitId, NativeBundle nativeBundle) {
        Log.i("DuplicateAdFilter", "checkLoad");
        FilterConfig filterConfig = filterConfigs.get(adUnitId);
        if (filterConfig == null || filterConfig.forbiddenCount <= 1 || filterConfig.forbiddenSecond <= 0) {
            // 没有 配置，则直接返回
            Log.i("DuplicateAdFilter", "没限制连续重复次数");
            return true;
        } else {
            long time = System.currentTimeMillis();
            int placementId = Utils.getPlacementId(nativeBundle);
            // 网络重复逻辑
            Long blockTicket = blockedUntil.get(placementId);
            // The request is blocked only while the time is strictly after the block start and at
            // most forbiddenSecond milliseconds past it. An expired entry stays in blockedUntil
            // until the next count update removes or replaces it.
            if (blockTicket != null && time > blockTicket && time - blockTicket <= filterConfig.forbiddenSecond) {
                // 在 blocked 期间内，禁止后续的广告请求
                Log.i("DuplicateAdFilter", "连续重复次数超限，且在保护时间内，禁止请求广告,剩余时间：" + (filterConfig.forbiddenSecond - time + blockTicket));
                return false;
            } else {
                Log.i("DuplicateAdFilter", "不在连续重复限制内。");
                return true;
            }
        }
    }

    /**
     * Drops interval records older than each unit's own interval, sweeping at most once per
     * interval of the calling unit.
     */
    private void checkRemoveExpiredTime(long current, long interval) {
        if (current - lastCleanupTime <= interval) {
            // 距上次清理超过间隔时间才清除
            return;
        }

        Log.i("DuplicateAdFilter", "checkRemoveExpiredTime");
        // Set before the sweep so a later caller within interval returns straight away.
        lastCleanupTime = current;
        synchronized (intervalMaps) {
            // 删除过期的记录
            for (Map.Entry<String, LruMap<Integer, Long>> entry : intervalMaps.entrySet()) {
                String unitId = entry.getKey();
                FilterConfig config = filterConfigs.get(unitId);
                // Units whose config was removed or has no interval keep their records.
                if (config != null && config.interval > 0) {
                    Iterator<Map.Entry<Integer, Long>> iterator = entry.getValue().entrySet().iterator();
                    while (iterator.hasNext()) {
                        long timestamp = iterator.next().getValue();
                        // An entry exactly interval old stays, but checkInterval already lets it
                        // pass because it needs a difference below interval.
                        if (current - timestamp > config.interval) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the unit's list on first use with capacity size; a later change of count in the
     * config does not resize an existing list.
     */
    private void updateCountList(String unitId, int size, int adId) {
        Log.i("DuplicateAdFilter", "updateCountList");
        BoundedList<Integer> list = countLists.get(unitId);
        if (list == null) {
            list = new BoundedList<>(size);
            countLists.put(unitId, list);
        }
        list.add(adId); // BoundedList自带了removal规则
    }

    /**
     * Stores now as the ad's last time, replacing any earlier time; put also counts as an access,
     * which moves the id to the newest end.
     */
    private void updateIntervalMap(String unitId, int adId) {
        Log.i("DuplicateAdFilter", "updateIntervalMap");
        LruMap<Integer, Long> lruMap = intervalMaps.get(unitId);
        if (lruMap == null) {
            // Capped at 100 ids per unit; past that the least recently touched id is dropped, and
            // that ad then passes the interval check.
            lruMap = new LruMap<>(100);
            intervalMaps.put(unitId, lruMap);
        }
        lruMap.put(adId, System.currentTimeMillis()); // LruMap自带了removal规则
    }

}
