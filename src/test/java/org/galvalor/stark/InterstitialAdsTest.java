package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.facebook.ads.AdError;

import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialAdLoader;
import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventsReporter;
import org.galvalor.stark.interstitial.listener.InterstitialAdListener;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> seen = new ArrayList<>();
  private final List<Integer> events = new ArrayList<>();
  private InterstitialAd loaded;
  private InterstitialErrorCode error;

  private final InterstitialAdListener listener = new InterstitialAdListener() {
    @Override public void onInterstitialAdLoaded(InterstitialAd ad) { loaded = ad; }
    @Override public void onInterstitialAdError(InterstitialErrorCode code) { error = code; }
  };

  @Before
  public void sink() {
    InterstitialEventsReporter.init(new InterstitialEventsReporter.IEventsReporter() {
      @Override public void logEvent(Context c, int id, Bundle b) { events.add(id); }
      @Override public void logEventThenFlush(Context c, int id, Bundle b) { events.add(id); }
    });
  }

  @After
  public void reset() {
    InterstitialEventsReporter.init(null);
    com.facebook.ads.InterstitialAd.failLoads(-1);
    com.google.android.gms.ads.InterstitialAd.failLoads(-1);
  }

  private void load(InterstitialAdLoader loader) {
    loader.setInterstitialAdListener(listener);
    loader.loadAd();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
  }

  @Test
  public void waterfallSkipsAFailingNetworkAndTheLoadedAdShows() {
    com.facebook.ads.InterstitialAd.failLoads(AdError.NO_FILL_ERROR_CODE);
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("an:fb-1,ab:admob-1", 1000L).build());

    assertNull(error);
    assertEquals(CustomEventType.ADMOB_INTERSTITIAL, loaded.getCustomEventType());
    assertTrue(loaded.isReady());
    loaded.setAdEventListener(new InterstitialAd.InterstitialEventListener() {
      @Override public void onInterstitialAdShow(InterstitialAd ad) { seen.add("impression"); }
      @Override public void onInterstitialAdClicked(InterstitialAd ad) { seen.add("click"); }
      @Override public void onInterstitialAdClosed() { seen.add("close"); }
    });
    loaded.show();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("impression", "close"), seen);
    // Facebook's no fill, AdMob's fill, the unit's result, the impression
    assertEquals(List.of(67246709, 67246709, 67246965, 67246453), events);
  }

  @Test
  public void waterfallOrderAndTimeouts() {
    // A weight puts AdMob before Facebook whatever the order of the calls.
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forFacebookInterstitialAd("fb-1", 1000L)
        .forAdmobInterstitialAd("admob-1", 1000L, 10f).build());
    assertEquals(CustomEventType.ADMOB_INTERSTITIAL, loaded.getCustomEventType());

    // A network slower than its own timeout is skipped.
    loaded = null;
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forFacebookInterstitialAd("fb-1", 50L)
        .forAdmobInterstitialAd("admob-1", 1000L).build());
    assertEquals(CustomEventType.ADMOB_INTERSTITIAL, loaded.getCustomEventType());

    // The loader's own timeout ends the whole chain.
    loaded = null;
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("an:fb-1,ab:admob-1", 1000L).setTimeoutDuration(50L).build());
    assertNull(loaded);
    assertEquals(InterstitialErrorCode.NETWORK_TIMEOUT, error);

    // When every network fails, the last failure is reported.
    error = null;
    com.facebook.ads.InterstitialAd.failLoads(AdError.NETWORK_ERROR_CODE);
    com.google.android.gms.ads.InterstitialAd.failLoads(com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL);
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("an:fb-1,ab:admob-1", 1000L).build());
    assertNull(loaded);
    assertEquals(InterstitialErrorCode.NETWORK_NO_FILL, error);
  }

  @Test
  public void aLoadedAdExpiresAfterItsSourceExpiryTime() throws InterruptedException {
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("ab:admob-1", 1000L).setExpiredTime(300L).build());
    assertFalse(loaded.isExpired());

    Thread.sleep(400);
    assertTrue(loaded.isExpired());
  }

  @Test
  public void expiryTimesBySource() {
    // The strategy is in minutes.
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("ab:admob-1", 1000L).setAdSourceExpiredTimeStrategy("an:30,ab:2").build());
    assertEquals(2 * 60 * 1000L, loaded.getExpireTime());

    // Without one, Facebook keeps 45 minutes and the others take the loader's expiry time.
    loaded = null;
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("an:fb-1", 1000L).setExpiredTime(1000L).build());
    assertEquals(45 * 60 * 1000L, loaded.getExpireTime());

    loaded = null;
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("ab:admob-1", 1000L).setExpiredTime(1000L).build());
    assertEquals(1000L, loaded.getExpireTime());
  }

  @Test
  public void afterTheAppsStartAnInMobiInterstitialFillsFirst() {
    // The app's start initialised InMobi with the manifest's account id.
    load(new InterstitialAdLoader.Builder(context, "unit-1")
        .forInterstitialAdStrategy("inm:12345,ab:admob-1", 1000L).build());
    assertEquals(CustomEventType.INMOBI_INTERSTITIAL, loaded.getCustomEventType());
  }
}
