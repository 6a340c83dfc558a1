/*
 * Lists the supported ad sources. Each constant carries a short id, a key string and the fully
 * qualified name of its adapter class, and UNKNOWN has all three empty. isUnionAd marks the subset
 * of sources that the code treats as union offers. AdLoaderParameters matches bundles by these
 * constants, and gives FACEBOOK_NATIVE special handling: removal when the app check fails, and a
 * fixed default expiry.
 */
package org.galvalor.stark.nativeads;

public enum CustomEventType {
    FACEBOOK_NATIVE("an", "facebook_native", "org.galvalor.stark.nativeads.adapter.FacebookNative"),
    ADMOB_NATIVE("ab", "admob_native", "org.galvalor.stark.nativeads.adapter.AdmobNative"),
    UNION_OFFER("un", "union_offer", "org.galvalor.stark.nativeads.adapter.UnionNative"),
    MY_TARGET_NATIVE("ta", "my_target_native", "org.galvalor.stark.nativeads.adapter.MyTargetNative"),
    APP_LOVIN_NATIVE("al", "app_lovin_native", "org.galvalor.stark.nativeads.adapter.AppLovinNative"),
    FAMILY_APP_UNION("fun", "family_app_union", "org.galvalor.stark.nativeads.adapter.FamilyAppUnionNative"),
    FAMILY_APP_RECOMMEND("fcun", "family_app_recommend", "org.galvalor.stark.nativeads.adapter.FamilyRecommendUnionNative"),
    UNION_RECOMMEND_NATIVE("unrn", "union_rc_native", "org.galvalor.stark.nativeads.adapter.UnionRecommendNative"),
    ATHENE_OFFER("ath", "athene_rc_native", "org.galvalor.stark.nativeads.adapter.AtheneNative"),
    PUB_NATIVE("pu", "pub_native", "org.galvalor.stark.nativeads.adapter.PubNative"),
    MOPUB_NATIVE("mp", "mopub_native", "org.galvalor.stark.nativeads.adapter.MopubNative"),
    BAT_NATIVE("bat", "bat_native", "org.galvalor.stark.nativeads.adapter.BatNative"),
    ADMOB_BANNER("abn", "admob_banner", "org.galvalor.stark.nativeads.adapter.AdmobBanner"),
    ADMOB_BANNER_MB("abnm", "admob_banner_mb", "org.galvalor.stark.nativeads.adapter.AdmobBannerMb"),
    APP_MONET_BANNER("amtn", "app_monet_banner", "org.galvalor.stark.nativeads.adapter.AppMonetBanner"),
    MOPUB_BANNER("mpn", "mopub_banner", ""),
    MOBPOWER_NATIVE("mob", "mobpower_native", "org.galvalor.stark.nativeads.adapter.MobPowerNative"),
    INMOBI_NATIVE("inm", "inmobi_native", "org.galvalor.stark.nativeads.adapter.InMobiNative"),
    INMOBI_BANNER("inb", "inmobi_banner", "org.galvalor.stark.nativeads.adapter.InMobiBanner"),
    ALTAMOB_NATIVE("am", "altamob_native", "org.galvalor.stark.nativeads.adapter.AltamobNative"),
    APPLOVIN_BANNER_MB("alnm", "applovin_banner_mb", "org.galvalor.stark.nativeads.adapter.ApplovinBanner"),

    /**
     * Fallback constant with empty id, key and class name, so no adapter class can be resolved
     * from it.
     */
    UNKNOWN("", "", "");

    // CustomEventNative self id
    public    String  mId;
    // CustomEventNative key
    public   String mKey;
    /**
     * Empty for UNKNOWN and MOPUB_BANNER, so those two name no adapter class.
     */
    public  String mClassName;
    CustomEventType(String id, String key, String className) {
        mId = id;
        mKey = key;
        mClassName = className;
    }

    /**
     * True for exactly five constants: UNION_OFFER, FAMILY_APP_RECOMMEND, FAMILY_APP_UNION,
     * UNION_RECOMMEND_NATIVE and ATHENE_OFFER.
     */
    public boolean isUnionAd() {
        return this == UNION_OFFER || this == FAMILY_APP_RECOMMEND || this == FAMILY_APP_UNION || this == UNION_RECOMMEND_NATIVE ||
                this == ATHENE_OFFER;
    }
}
