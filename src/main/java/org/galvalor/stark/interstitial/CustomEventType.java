/*
 * Lists the supported adapter kinds, each pairing a short id, a config key and the fully qualified
 * class name of its adapter.
 */
package org.galvalor.stark.interstitial;

public enum CustomEventType {
	// Facebook Interstitial
	FACEBOOK_INTERSTITIAL(
			"an",
			"facebook_interstitial",
			"org.galvalor.stark.interstitial.adapter.FacebookInterstitial"
	),

	// Facebook Reward Video
	FACEBOOK_REWARD_VIDEO(
			"anr",
			"facebook_reward_interstitial",
			"org.galvalor.stark.interstitial.adapter.FacebookReWardInterstitial"
	),

	// AdMob Interstitial
	ADMOB_INTERSTITIAL(
			"ab",
			"admob_interstitial",
			"org.galvalor.stark.interstitial.adapter.AdmobInterstitial"
	),

	// AdMob Reward Video
	ADMOB_REWARD_VIDEO(
			"abr",
			"admob_reward_interstitial",
			"org.galvalor.stark.interstitial.adapter.AdmobRewardInterstitial"
	),

	// MoPub Interstitial
	MOPUB_INTERSTITIAL(
			"mp",
			"mopub_interstitial",
			"org.galvalor.stark.interstitial.adapter.MopubInterstitial"
	),

	// InMobi Interstitial
	INMOBI_INTERSTITIAL(
			"inm",
			"inmobi_interstitial",
			"org.galvalor.stark.interstitial.adapter.InMobiInterstitial"
	),

	// Altamob Interstitial
	ALTAMOB_INTERSTITIAL(
			"atm",
			"altamob_interstitial",
			"org.galvalor.stark.interstitial.adapter.AltamobInterstitial"
	),

	// DAP Interstitial
	DAP_INTERSTITIAL(
			"dap",
			"dap_interstitial",
			"org.galvalor.stark.interstitial.adapter.DapInterstitial"
	),
	
	// APPLOVIN Interstitial
	APPLOVIN_INTERSTITIAL(
			"al",
			"applovin_interstitial",
			"org.galvalor.stark.interstitial.adapter.ApplovinInterstitial"
	),
	/**
	 * The semicolon closes the constant list so the fields and constructor can follow.
	 */
	;

	public String mId;
	/**
	 * The loader builder uses this as the map key for per-source expiry times, so each key must be
	 * unique among the constants.
	 */
	public String mKey;
	/**
	 * AdapterLoader hands this string to the factory; if the factory throws or yields null,
	 * loading reports INTERSTITIAL_ADAPTER_NOT_FOUND.
	 */
	public String mClassName;

	CustomEventType(String id, String key, String className) {
		mId = id;
		mKey = key;
		mClassName = className;
	}
}
