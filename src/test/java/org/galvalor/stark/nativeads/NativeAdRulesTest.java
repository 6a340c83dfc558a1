package org.galvalor.stark.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import org.galvalor.stark.nativeads.cache.NativeAdCache;

@RunWith(RobolectricTestRunner.class)
public class NativeAdRulesTest {
  final Context context = RuntimeEnvironment.getApplication();
  NativeAd loaded;
  NativeErrorCode error;

  @After
  public void reset() {
    com.facebook.ads.NativeAd.failLoads(-1);
    AdLoader.failLoads(-1);
  }

  /** Lets the main looper run for this long, in steps, so work done on other threads comes back in time. */
  static void idle(long millis) {
    for (long t = 0; t < millis; t += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  NativeAdLoader.Builder unit(String unitId, String strategy, long timeout) {
    return new NativeAdLoader.Builder(context, unitId).forNativeAdSourcesByStrategy(strategy, timeout);
  }

  CustomEventType load(NativeAdLoader.Builder builder, NativeAdOptions options) {
    loaded = null;
    error = null;
    NativeAdLoader loader = builder.withNativeAdOptions(options).build();
    loader.setNativeAdListener(new Listener.NativeAdListener() {
      @Override public void onNativeLoad(NativeAd ad) { loaded = ad; }
      @Override public void onNativeFail(NativeErrorCode code) { error = code; }
    });
    loader.loadAd();
    idle(6000);
    return loaded == null ? null : loaded.getCustomEventType();
  }

  @Test
  public void waterfallTiersTakeTheTopWeightOfATierThenMoveOn() {
    String strategy = "an:fb-1,ab:admob-1||un:12-1-0";
    NativeAdOptions options = new NativeAdOptions.Builder().build();
    // Both of tier 0 fill: the first named weighs more.
    assertEquals(CustomEventType.FACEBOOK_NATIVE, load(unit("unit-w1", strategy, 2000L), options));
    // The top one fails: the next of the tier.
    com.facebook.ads.NativeAd.failLoads(AdError.NO_FILL_ERROR_CODE);
    assertEquals(CustomEventType.ADMOB_NATIVE, load(unit("unit-w2", strategy, 2000L), options));
    // The whole tier fails: the next tier's union offer.
    AdLoader.failLoads(AdRequest.ERROR_CODE_NO_FILL);
    assertEquals(CustomEventType.UNION_OFFER, load(unit("unit-w3", strategy, 2000L), options));
    // Every tier fails.
    assertNull(load(unit("unit-w4", "an:fb-1||ab:admob-1", 2000L), options));
    assertEquals(NativeErrorCode.NETWORK_NO_FILL, error);
  }

  @Test
  public void parallelAndSerialRequestsKeepTheStrategyOrder() {
    NativeAdOptions parallel = new NativeAdOptions.Builder().setParallelRequest(true).build();
    assertEquals(CustomEventType.ADMOB_NATIVE, load(unit("unit-p1", "ab:admob-1,an:fb-1", 2000L), parallel));
    AdLoader.failLoads(AdRequest.ERROR_CODE_NO_FILL);
    assertEquals(CustomEventType.FACEBOOK_NATIVE, load(unit("unit-p2", "ab:admob-1,an:fb-1", 2000L), parallel));

    NativeAdOptions serial = new NativeAdOptions.Builder().build();
    assertEquals(CustomEventType.FACEBOOK_NATIVE, load(unit("unit-s1", "ab:admob-1,an:fb-1", 2000L), serial));
    com.facebook.ads.NativeAd.failLoads(AdError.NO_FILL_ERROR_CODE);
    assertNull(load(unit("unit-s2", "ab:admob-1,an:fb-1", 2000L), serial));
    assertEquals(NativeErrorCode.NETWORK_NO_FILL, error);
  }

  @Test
  public void aNetworkSlowerThanItsTimeoutIsSkipped() {
    // The strategy's timeout holds for every network...
    assertNull(load(unit("unit-t1", "an:fb-1,ab:admob-1", 50L), new NativeAdOptions.Builder().build()));
    assertEquals(NativeErrorCode.NETWORK_TIMEOUT, error);
    // ...unless the options give a network its own.
    NativeAdOptions options = new NativeAdOptions.Builder()
        .setAdSourceTimeout(CustomEventType.ADMOB_NATIVE, 2000L).build();
    assertEquals(CustomEventType.ADMOB_NATIVE, load(unit("unit-t2", "an:fb-1,ab:admob-1", 50L), options));
  }

  @Test
  public void cachedAdsExpire() throws Exception {
    // Expiry is counted on the wall clock.
    NativeAdOptions options = new NativeAdOptions.Builder().setExpiredTime(1000L).build();
    NativeAdsBox.preloadNativeAd(unit("unit-e1", "ab:admob-1", 2000L).withNativeAdOptions(options));
    idle(300);
    assertEquals(CustomEventType.ADMOB_NATIVE, NativeAdsBox.getNativeAd("unit-e1").getCustomEventType());

    NativeAdsBox.preloadNativeAd(unit("unit-e2", "ab:admob-1", 2000L).withNativeAdOptions(options));
    idle(300);
    Thread.sleep(1100);
    assertNull(NativeAdsBox.getNativeAd("unit-e2"));
  }

  @Test
  public void aWaterfallTierKeepsItsOtherFillForTheNextLoad() {
    String strategy = "an:fb-p,ab:admob-p||un:12-1-0";
    NativeAdOptions options = new NativeAdOptions.Builder().build();
    assertEquals(CustomEventType.FACEBOOK_NATIVE, load(unit("unit-pool", strategy, 2000L), options));
    // Both networks now fail, but AdMob's ad from the first load is still in the tier's pool.
    com.facebook.ads.NativeAd.failLoads(AdError.NO_FILL_ERROR_CODE);
    AdLoader.failLoads(AdRequest.ERROR_CODE_NO_FILL);
    assertEquals(CustomEventType.ADMOB_NATIVE, load(unit("unit-pool", strategy, 2000L), options));
  }

  @Test
  public void anAdShownTooOftenIsHeldBack() {
    // The last ad of the unit may not come back while it is among the last 1 returned.
    NativeAdOptions options = new NativeAdOptions.Builder().addFilter("unit-d", 60_000L, 1, true).build();
    assertEquals(CustomEventType.ADMOB_NATIVE, load(unit("unit-d", "ab:admob-d", 2000L), options));
    assertNull(load(unit("unit-d", "ab:admob-d", 2000L), options));
    assertEquals(NativeErrorCode.DUPLICATE_AD, error);
    // With another network in the strategy, that one's ad comes instead.
    assertEquals(CustomEventType.FACEBOOK_NATIVE, load(unit("unit-d", "ab:admob-d,an:fb-d", 2000L), options));
    // The held-back ad waits in the cache's second list.
    assertEquals(2, NativeAdCache.getInstance().getValidSecondaryAds("unit-d").size());

    // The same ad twice in a row from a placement blocks its requests for a while.
    NativeAdOptions repeats = new NativeAdOptions.Builder().addFilter("unit-r", 0L, 0, 2, 60_000L, true).build();
    assertEquals(CustomEventType.ADMOB_NATIVE, load(unit("unit-r", "ab:admob-r", 2000L), repeats));
    assertEquals(CustomEventType.ADMOB_NATIVE, load(unit("unit-r", "ab:admob-r", 2000L), repeats));
    assertNull(load(unit("unit-r", "ab:admob-r", 2000L), repeats));
    assertEquals(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND, error);
  }
}
