/*
 * Turns a text ad-source strategy into NativeBundle entries on an AdLoaderParameters.Builder, one
 * entry per recognised "tag:id" pair. A strategy containing "||" is treated as a waterfall: each
 * "||"-separated segment gets a tier index counted from 0, and its entries are added with
 * addWaterflowNativeNetwork(bundle, tier). A strategy without "||" is parsed as one flat
 * comma-separated list whose entries go through addNativeNetwork in the order written. Every
 * bundle carries the caller's timeout, a weight of -1 and a source-specific extras map. Tags
 * listed in the builder's mFilterAdSources are skipped, and unknown tags are dropped without a log
 * line.
 */
package org.galvalor.stark.common;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.nativeads.AdLoaderParameters;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.adapter.AdmobNativeType;
import org.galvalor.stark.nativeads.NativeBundle;

/**
 * 广告源优先级策略
 */
public class AdSourceStrategy {
    //1.展平的单列表 例如  Facebook : ID ,Admob : ID(<=多个)
    //2.多层级的单列表 例如  (Facebook : ID <= 多个) || (Admob : ID(<=多个)
    //3.多层级的多列表(<=多个) 例如 (Facebook : ID ,Admob : ID(<=多个)|| (Facebook : ID ,Admob : ID(<=多个)
    private static final String TAG_AD_SOURCE_WATERFLOW = "||"; //'层级'间分隔符
    /**
     * A regex for String.split, so the pipes are escaped; the literal form above is only used with
     * contains() to detect a waterfall.
     */
    private static final String TAG_AD_SOURCE_WATERFLOW_SPLIT = "\\|\\|";//层级间的分隔符
    /**
     * Separates entries within one tier, or within the whole strategy when it has no tiers; for
     * example "an:1,ab:2" yields two entries.
     */
    private static final String TAG_AD_SOURCES_SPLIT = ","; //'同级'列表间 分隔符
    /**
     * Each entry must split on this into exactly two parts, so an ID that itself contains ':'
     * makes the entry be skipped.
     */
    private static final String TAG_AD_SOURCE_ID_SPLIT = ":"; //广告源标签 与广告源 分隔符
    /**
     * Splits the ID part of the un/unc/unr tags into up to three integers, for example "7-2-3"
     * gives entry id 7, subtype 2 and position 3.
     */
    private static final String TAG_AD_SOURCE_UNION_SPLIT = "-"; //G3广告数据 分隔符
    /**
     * Gates every Log.d call in this class; because it is a compile-time constant, setting it
     * false lets the compiler drop those calls.
     */
    private static final boolean DEBUG=true; //debug log
    private static final String TAG="AdSourceStrategy"; //debug log

    /**
     * Native广告源优先级生成
     *
     * @param builder    广告数据构造器
     * @param strategy   广告源策略
     * @param timeOutSecond 广告加载的超时时间
     */
    public static void forNativeAdByStrategy(AdLoaderParameters.Builder builder, String strategy, long timeOutSecond) {
        // Null and "" both land here, and nothing is added to the builder.
        if (TextUtils.isEmpty(strategy)) {
            if (DEBUG) Log.d(TAG, "Empty Source Strategy");
        } else {
            // Any "||" anywhere switches to tiered parsing; "an:1,ab:2" is flat, while
            // "an:1||ab:2" gives tier 0 and tier 1.
            if (!TextUtils.isEmpty(strategy) && strategy.contains(TAG_AD_SOURCE_WATERFLOW)) { //有层次结果的广告源
                parseSourceWaterfallStrategy(builder, strategy, timeOutSecond);
            } else {//线性结构的广告源
                parseSourceStrategy(builder, strategy, timeOutSecond);
            }
        }
    }

    /**
     * Native广告源优先级生成，策略可先经二次处理接口处理
     * @param builder    广告数据构造器
     * @param strategy   广告源策略
     * @param timeOutSecond 广告加载的超时时间
     */
    public static void forNativeAdForAdSortByStrategy(AdLoaderParameters.Builder builder, String strategy, long timeOutSecond) {

        // Checked before the sub-handler runs, so a null or empty input never reaches it.
        if (TextUtils.isEmpty(strategy)) {
            if (DEBUG) Log.d(TAG, "Empty Source Strategy");
        } else {

            // The sub-handler gets the builder, strategy and timeout, and its return value
            // replaces the strategy; it may also add to the builder itself.
            if(StarkSDK.getStarkOptions() != null && StarkSDK.getStarkOptions().shouldStarkSDKSub() != null){
                //如果有二次处理接口  以二次处理策略为准
                strategy = StarkSDK.getStarkOptions().shouldStarkSDKSub().forStrategyHandle(builder,strategy,timeOutSecond);
                // A null from the handler ends the call with no parsing, which lets the handler
                // take over the builder completely; an empty string instead reaches
                // forNativeAdByStrategy and is only logged.
                if(strategy == null){
                    return;
                }
            }

            // The possibly rewritten strategy goes through the same empty check and the
            // waterfall-or-flat choice as a direct call.
            forNativeAdByStrategy(builder,strategy,timeOutSecond);
        }
    }


    /**
     * 添加瀑布流广告源
     *
     * @param builder     Builder
     * @param strategy    广告源优先级策略
     * @param timeOutSecond  超时设置
     */
    private static void parseSourceWaterfallStrategy(AdLoaderParameters.Builder builder, String strategy, long timeOutSecond) {
        if (DEBUG) Log.d(TAG, "parserTierSourceStrategy   = " + strategy);
        // split drops trailing empty strings, so "a:1||" gives one tier, but a leading "||a:1"
        // gives an empty first element.
        String[] tierSourceStrategies = strategy.split(TAG_AD_SOURCE_WATERFLOW_SPLIT);
        if (tierSourceStrategies != null && tierSourceStrategies.length > 0) {
            // The tier index is the segment's position in the split array and is passed unchanged
            // to the builder; segments are not renumbered after empty ones.
            int tier = 0;
            for (String tierSourceStrategy : tierSourceStrategies) {
                if (DEBUG) Log.d(TAG, "EparseSourceWaterFlowStrategy tierSourceStrategy = " + tierSourceStrategy);
                // Each segment is parsed on its own, so a bad entry only loses that entry, not the
                // rest of its tier or later tiers.
                parserTierSourceStrategy(builder, tierSourceStrategy, tier, timeOutSecond);
                // Incremented even when the segment was empty and added nothing, so for "||an:1"
                // the "an" entry goes to tier 1 and tier 0 gets no entries.
                tier++;
            }
        }
    }

    /**
     * 添加瀑布流的某一层级的广告源
     *
     * @param builder          Builder
     * @param tierSourceStrategy 广告源优先级策略
     * @param tier             层级
     * @param timeOutSecond       超时设置
     */
    private static void parserTierSourceStrategy(AdLoaderParameters.Builder builder, String tierSourceStrategy, int tier, long timeOutSecond) {
        // An empty segment, from "||" at the start or two "||" in a row, adds nothing here, though
        // it still uses up a tier number.
        if (!TextUtils.isEmpty(tierSourceStrategy)) {
            if (DEBUG) Log.d(TAG, "parserTierSourceStrategy SourceStrategy  = " + tierSourceStrategy);
            // Entries in one tier keep their written order as they are passed to
            // addWaterflowNativeNetwork for the same tier.
            String[] adSources = tierSourceStrategy.split(TAG_AD_SOURCES_SPLIT);
            if (adSources == null || adSources.length <= 0) {
                if (DEBUG) Log.d(TAG, "Empty Source Strategy");
            } else {
                for (String adSource : adSources) {
                    if (DEBUG) Log.d(TAG, "adSource = " + adSource);
                    // Blank elements come from doubled commas such as "an:1,,ab:2"; they are
                    // logged and skipped while the loop goes on.
                    if (TextUtils.isEmpty(adSource)) {
                        if (DEBUG) Log.d(TAG, "invalid strategy data");
                    } else {
                        // Not trimmed first, so spaces around the colon survive into both parts
                        // and are removed below.
                        String[] adSourceIds = adSource.split(TAG_AD_SOURCE_ID_SPLIT);
                        // "an" and "an:" both give one part, since trailing empties are dropped,
                        // and "a:b:c" gives three; all are skipped without stopping the loop.
                        if (adSourceIds == null || adSourceIds.length != 2) {
                            if (DEBUG) Log.d(TAG, "Empty Source Strategy,continue next");
                            continue;
                        }
                        // Part 0 is the source tag and part 1 the ID, or the hyphen-separated
                        // integers for the un/unc/unr tags.
                        String adSourceTAG = adSourceIds[0];
                        String adIdData = adSourceIds[1];
                        if (DEBUG) Log.d(TAG, "adSourceTAG = " + adSourceTAG);
                        if (DEBUG) Log.d(TAG, "adIdData = " + adIdData);
                        if (TextUtils.isEmpty(adSourceTAG) || TextUtils.isEmpty(adIdData)) {
                            if("inm".equals(adSourceTAG)) {
                                Map<String, Object> serverExtras = new HashMap<>();
                                serverExtras.put("placement_id", adIdData);
                                serverExtras.put("native_timeout_duration", timeOutSecond);
                                serverExtras.put("network_weight", -1);
                                builder.addNativeNetwork(new NativeBundle(CustomEventType.INMOBI_NATIVE, -1.0F, serverExtras));
                                if (DEBUG) Log.d(TAG, "add Bat ad source, ad id = " + adIdData);
                            }
                        } else {
                            // Lower-casing makes " AN " match "an"; a tag of only spaces passes
                            // the emptiness check, becomes "" here and then matches no branch.
                            adSourceTAG = adSourceTAG.toLowerCase().trim();//代表一种源标题
                            adIdData = adIdData.trim();
                            if (DEBUG) Log.d(TAG, "Modify adSourceTAG = " + adSourceTAG);
                            if (DEBUG) Log.d(TAG, "Modify adIdData = " + adIdData);
                            // The filter is checked with the normalised tag, so filter entries
                            // must be lower-case and unpadded to take effect.
                            if (!isContainFilterAdSources(builder, adSourceTAG)) {
                                // Most branches below build the same extras map: placement_id
                                // holds the trimmed ID, native_timeout_duration holds the timeout
                                // boxed as a Long, network_weight holds -1; only the
                                // CustomEventType of the bundle differs.
                                if ("an".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.FACEBOOK_NATIVE, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add facebook ad source, placement id = " + adIdData);
                                } else if ("ab".equals(adSourceTAG)) {
                                    // The three tags ab, abc and aba share one event type and
                                    // differ only in the AdmobNativeType put into the extras by
                                    // addTierAdmobNative.
                                    addTierAdmobNative(builder, tier,adIdData, timeOutSecond,AdmobNativeType.ALL);
                                } else if ("abc".equals(adSourceTAG)) {
                                    addTierAdmobNative(builder, tier,adIdData, timeOutSecond,AdmobNativeType.CONTENT_AD);
                                } else if ("aba".equals(adSourceTAG)) {
                                    addTierAdmobNative(builder, tier,adIdData, timeOutSecond,AdmobNativeType.INSTALL_AD);
                                } else if ("un".equals(adSourceTAG) || "unc".equals(adSourceTAG) || "unr".equals(adSourceTAG)) {
                                    // "7" splits into one element, so us[0] always exists, and the
                                    // guard below is satisfied for any ID that reached this point.
                                    String[] us = adIdData.split(TAG_AD_SOURCE_UNION_SPLIT);
                                    if (us != null && us.length > 0) {
                                        try {
                                            // Integer.valueOf throws NumberFormatException on text
                                            // such as "x7" or on values outside the int range; the
                                            // catch below then drops just this entry.
                                            int entryId = Integer.valueOf(us[0]);
                                            // Subtype defaults to 1 when absent, so "7" gives
                                            // entry id 7, subtype 1, position 0.
                                            int type = us.length > 1 ? Integer.valueOf(us[1]) : 1;
                                            // Position defaults to 0; any parts after the third,
                                            // as in "7-2-3-9", are ignored.
                                            int poisition = us.length > 2 ? Integer.valueOf(us[2]) : 0;
                                            Map<String, Object> serverExtras = new HashMap<>();
                                            serverExtras.put("union_entry_id", entryId);
                                            serverExtras.put("union_subtype", type);
                                            serverExtras.put("union_position", poisition);
                                            serverExtras.put("native_timeout_duration", timeOutSecond);
                                            serverExtras.put("network_weight", -1);
                                            // "un" gives UNION_OFFER, while "unc" and "unr" both
                                            // give UNION_RECOMMEND_NATIVE with the same extras.
                                            NativeBundle nativeBundle = "un".equals(adSourceTAG) ?
                                                    new NativeBundle(CustomEventType.UNION_OFFER, -1.0F, serverExtras) : //g3offer源
                                                    new NativeBundle(CustomEventType.UNION_RECOMMEND_NATIVE, -1.0F, serverExtras);//g3推广源
                                            // Reached only when all parsed integers are valid, so
                                            // a half-parsed entry is never added.
                                            builder.addWaterflowNativeNetwork(nativeBundle, tier);
                                            if (DEBUG) Log.d(TAG, "add G3 ad source"
                                                    + ", entry id = " + entryId + "-" + type + "-" + poisition);
                                        } catch (Exception e) {
                                            // The exception is swallowed after printing, so one
                                            // malformed ID does not end the whole strategy parse.
                                            e.printStackTrace();
                                            if (DEBUG) Log.d(TAG, "invalid G3 data");
                                        }
                                    }
                                } else if ("ta".equals(adSourceTAG)) {
                                    // From here on each tag builds the common extras map and
                                    // differs only in its CustomEventType; a new tag needs a
                                    // branch here and a matching one in parseSourceStrategy.
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.MY_TARGET_NATIVE, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add myTarget ad source, slotId id = " + adIdData);
                                } else if ("al".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.APP_LOVIN_NATIVE, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add AppLovin ad source, ad id = " + adIdData);
                                } else if ("ath".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    // Unlike most branches, this one and the next add their bundle
                                    // without a debug log line.
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.ATHENE_OFFER, -1.0F, serverExtras), tier);
                                } else if ("pu".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.PUB_NATIVE, -1.0F, serverExtras), tier);
                                } else if ("mp".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.MOPUB_NATIVE, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add mopub ad source, ad id = " + adIdData);
                                } else if ("bat".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.BAT_NATIVE, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add Bat ad source, ad id = " + adIdData);
                                } else if ("abn".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.ADMOB_BANNER, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add admob banner ad source, ad id = " + adIdData);
                                } else if ("mob".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.MOBPOWER_NATIVE, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add mob power ad source, ad id = " + adIdData);
                                } else if ("abnm".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.ADMOB_BANNER_MB, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add admob banner ad source, ad id = " + adIdData);
                                }else if ("amtn".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.APP_MONET_BANNER, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add appmonet banner ad source, ad id = " + adIdData);
                                }else if ("am".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.ALTAMOB_NATIVE, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add altamob ad source, ad id = " + adIdData);
                                }else if ("alnm".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.APPLOVIN_BANNER_MB, -1.0F, serverExtras), tier);
                                    if (DEBUG) Log.d(TAG, "add applovin banner ad source, ad id = " + adIdData);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the builder has a non-empty filter collection containing the tag; a
     * null or empty filter lets every tag through.
     */
    private static boolean isContainFilterAdSources(AdLoaderParameters.Builder builder, String adSourceTAG) {
        // mFilterAdSources is read straight off the builder, so its contents must be set before
        // any strategy is parsed to have effect.
        if (builder.mFilterAdSources != null && builder.mFilterAdSources.size() > 0) {
            return builder.mFilterAdSources.contains(adSourceTAG);
        }
        return false;
    }

    /**
     * 普通广告源设置
     */
    private static void parseSourceStrategy(AdLoaderParameters.Builder builder, String strategy, long timeOutSecond) {
        // Called only after forNativeAdByStrategy has checked for emptiness, so this test only
        // matters if another caller is added.
        if (!TextUtils.isEmpty(strategy)) {
            if (DEBUG) Log.d(TAG, "SourceStrategy  = " + strategy);
            // Without tiers, every entry is added to the builder's single list in written order,
            // so that order is the priority list.
            String[] adSources = strategy.split(TAG_AD_SOURCES_SPLIT);
            if (adSources == null || adSources.length <= 0) {
                if (DEBUG) Log.d(TAG, "Empty Source Strategy");
            } else {
                for (String adSource : adSources) {
                    if (DEBUG) Log.d(TAG, "adSource = " + adSource);
                    // Blank elements from ",," or a leading comma are logged and skipped while the
                    // loop goes on.
                    if (TextUtils.isEmpty(adSource)) {
                        if (DEBUG) Log.d(TAG, "invalid strategy data");
                    } else {
                        // Same two-part rule as in the tiered parser: "ta:abc" is used, while "ta"
                        // or "ta:a:b" is skipped.
                        String[] adSourceIds = adSource.split(TAG_AD_SOURCE_ID_SPLIT);
                        if (adSourceIds == null || adSourceIds.length != 2) {//必须恰好2个部分
                            if (DEBUG) Log.d(TAG, "Empty Source Strategy,continue next");
                            continue;
                        }
                        String adSourceTAG = adSourceIds[0];
                        String adIdData = adSourceIds[1];
                        if (DEBUG) Log.d(TAG, "adSourceTAG = " + adSourceTAG);
                        if (DEBUG) Log.d(TAG, "adIdData = " + adIdData);
                        // Here an empty tag or ID skips the entry outright, so ":123" and "an: "
                        // adds nothing.
                        if (!TextUtils.isEmpty(adSourceTAG) && !TextUtils.isEmpty(adIdData)) {
                            // Normalised before the filter check and the tag matching, so input is
                            // case-insensitive and may be padded with spaces.
                            adSourceTAG = adSourceTAG.toLowerCase().trim();//代表一种源标题
                            adIdData = adIdData.trim();
                            // Filtered tags are skipped silently; this list and the tiered one
                            // share the same filter.
                            if (!isContainFilterAdSources(builder, adSourceTAG)) {
                                if (DEBUG) Log.d(TAG, "Modify adSourceTAG = " + adSourceTAG);
                                if (DEBUG) Log.d(TAG, "Modify adIdData = " + adIdData);
                                // Same tag-to-event-type mapping as the tiered parser, but each
                                // bundle goes to the flat list through addNativeNetwork with no
                                // tier index.
                                if ("an".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.FACEBOOK_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add facebook ad source, placement id = " + adIdData);
                                } else if ("ab".equals(adSourceTAG)) {
                                    // Delegates to addAdmobNative, which adds the same extras plus
                                    // the AdmobNativeType that separates ab, abc and aba.
                                    addAdmobNative(builder,adIdData, timeOutSecond,AdmobNativeType.ALL);
                                } else if ("abc".equals(adSourceTAG)) {
                                    addAdmobNative(builder,adIdData, timeOutSecond,AdmobNativeType.CONTENT_AD);
                                } else if ("aba".equals(adSourceTAG)) {
                                    addAdmobNative(builder,adIdData, timeOutSecond,AdmobNativeType.INSTALL_AD);
                                } else if ("un".equals(adSourceTAG) || "unc".equals(adSourceTAG) || "unr".equals(adSourceTAG)) {
                                    // Same hyphen format and defaults as the tiered branch: "7"
                                    // gives 7, 1, 0 and "7-2" gives 7, 2, 0.
                                    String[] us = adIdData.split(TAG_AD_SOURCE_UNION_SPLIT);
                                    if (us != null && us.length > 0) {
                                        try {
                                            // A non-numeric part throws into the catch below,
                                            // which drops this entry alone.
                                            int entryId = Integer.valueOf(us[0]);
                                            int type = us.length > 1 ? Integer.valueOf(us[1]) : 1;
                                            int poisition = us.length > 2 ? Integer.valueOf(us[2]) : 0;
                                            Map<String, Object> serverExtras = new HashMap<>();
                                            serverExtras.put("union_entry_id", entryId);
                                            serverExtras.put("union_subtype", type);
                                            serverExtras.put("union_position", poisition);
                                            serverExtras.put("native_timeout_duration", timeOutSecond);
                                            serverExtras.put("network_weight", -1);
                                            NativeBundle nativeBundle = "un".equals(adSourceTAG) ?
                                                    new NativeBundle(CustomEventType.UNION_OFFER, -1.0F, serverExtras) : //g3offer源
                                                    new NativeBundle(CustomEventType.UNION_RECOMMEND_NATIVE, -1.0F, serverExtras);//g3推广源
                                            // Added to the flat list, so its place among the other
                                            // sources is fixed by its place in the strategy text.
                                            builder.addNativeNetwork(nativeBundle);
                                            if (DEBUG) Log.d(TAG, "add G3 ad source"
                                                    + ", entry id = " + entryId + "-" + type + "-" + poisition);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (DEBUG) Log.d(TAG, "invalid G3 data");
                                        }
                                    }
                                } else if ("ta".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.MY_TARGET_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add myTarget ad source, slotId id = " + adIdData);
                                } else if ("al".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.APP_LOVIN_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add AppLovin ad source, ad id = " + adIdData);
                                } else if ("ath".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.ATHENE_OFFER, -1.0F, serverExtras));
                                } else if ("pu".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.PUB_NATIVE, -1.0F, serverExtras));
                                } else if ("mp".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.MOPUB_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add mopub ad source, ad id = " + adIdData);
                                } else if ("bat".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.BAT_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add Bat ad source, ad id = " + adIdData);
                                } else if ("abn".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.ADMOB_BANNER, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add Bat ad source, ad id = " + adIdData);
                                } else if ("mob".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.MOBPOWER_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add Bat ad source, ad id = " + adIdData);
                                } else if ("inm".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.INMOBI_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add Bat ad source, ad id = " + adIdData);
                                }else if ("inb".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.INMOBI_BANNER, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add Bat ad source, ad id = " + adIdData);
                                }else if ("amtn".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.APP_MONET_BANNER, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add appmonet ad source, ad id = " + adIdData);
                                }else if ("am".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.ALTAMOB_NATIVE, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add appmonet ad source, ad id = " + adIdData);
                                }else if ("abnm".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.ADMOB_BANNER_MB, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add admob banner mb ad source, ad id = " + adIdData);
                                }else if ("alnm".equals(adSourceTAG)) {
                                    Map<String, Object> serverExtras = new HashMap<>();
                                    serverExtras.put("placement_id", adIdData);
                                    serverExtras.put("native_timeout_duration", timeOutSecond);
                                    serverExtras.put("network_weight", -1);
                                    builder.addNativeNetwork(new NativeBundle(CustomEventType.APPLOVIN_BANNER_MB, -1.0F, serverExtras));
                                    if (DEBUG) Log.d(TAG, "add applovin banner mb ad source, ad id = " + adIdData);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Shared by the three flat Admob-style tags; the type argument is the only value that changes
     * between them.
     */
    private static void addAdmobNative(AdLoaderParameters.Builder builder,String placement_id,long nativeTimeout,AdmobNativeType type){
        Map<String, Object> serverExtras = new HashMap<>();
        serverExtras.put("placement_id", placement_id);
        serverExtras.put("native_timeout_duration", nativeTimeout);
        serverExtras.put("network_weight", -1);
        // Stored as the enum itself, not as a string, so whatever reads the extras map must expect
        // an AdmobNativeType value.
        serverExtras.put("admob_native_type", type);
        builder.addNativeNetwork(new NativeBundle(CustomEventType.ADMOB_NATIVE, -1.0F, serverExtras));
        if (DEBUG) Log.d(TAG, "add admob ad source, admob id = " + placement_id);
    }
    /**
     * Tiered twin of addAdmobNative; index is the tier number passed through from
     * parseSourceWaterfallStrategy.
     */
    private static void addTierAdmobNative(AdLoaderParameters.Builder builder,int index,String placement_id,long nativeTimeout,AdmobNativeType type){
        Map<String, Object> serverExtras = new HashMap<>();
        serverExtras.put("placement_id", placement_id);
        serverExtras.put("native_timeout_duration", nativeTimeout);
        serverExtras.put("network_weight", -1);
        serverExtras.put("admob_native_type", type);
        // Same event type and extras as the flat version, but added under the given tier through
        // addWaterflowNativeNetwork.
        builder.addWaterflowNativeNetwork(new NativeBundle(CustomEventType.ADMOB_NATIVE, -1.0F, serverExtras),index);
        if (DEBUG) Log.d(TAG, "add admob ad source, admob id = " + placement_id);
    }

}
