package org.galvalor.stark.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.ads.AdError;
import com.inmobi.sdk.InMobiSdk;

import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.StarkEventsReporter;
import org.galvalor.stark.common.StarkOptions;
import org.galvalor.stark.common.StarkSDK;
import org.galvalor.stark.nativeads.renderer.StaticNativeAdRenderer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
  static final int TITLE = 11, TEXT = 12, CTA = 13, IMAGE = 14, ICON = 15, CHOICES = 16;

  final Context context = RuntimeEnvironment.getApplication();
  final List<Integer> events = new ArrayList<>();
  final List<String> seen = new ArrayList<>();
  NativeAd loaded;
  NativeErrorCode error;

  final Listener.NativeAdListener listener = new Listener.NativeAdListener() {
    @Override public void onNativeLoad(NativeAd ad) { loaded = ad; }
    @Override public void onNativeFail(NativeErrorCode code) { error = code; }
  };

  @Before
  public void sink() {
    StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
      @Override public void logEvent(Context c, int id, Bundle b) { events.add(id); }
      @Override public void logEventThenFlush(Context c, int id, Bundle b) { events.add(id); }
    });
  }

  @After
  public void reset() throws Exception {
    flushEvents();
    StarkEventsReporter.init(null);
    StarkSDK.init(context, null);
    com.facebook.ads.NativeAd.failLoads(-1);
  }

  static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  static void flushEvents() throws Exception {
    ReportQueue.executor.submit(new Runnable() { @Override public void run() { } }).get();
  }

  /** The game's ad layout: title, text, call to action, image, icon and an ad-choice frame. */
  static LinearLayout adLayout(Context c) {
    LinearLayout layout = new LinearLayout(c);
    layout.setOrientation(LinearLayout.VERTICAL);
    int[] ids = {TITLE, TEXT, CTA};
    for (int id : ids) {
      TextView v = new TextView(c);
      v.setId(id);
      layout.addView(v, new LinearLayout.LayoutParams(200, 40));
    }
    ImageView image = new ImageView(c);
    image.setId(IMAGE);
    layout.addView(image, new LinearLayout.LayoutParams(200, 100));
    ImageView icon = new ImageView(c);
    icon.setId(ICON);
    layout.addView(icon, new LinearLayout.LayoutParams(40, 40));
    FrameLayout choices = new FrameLayout(c);
    choices.setId(CHOICES);
    FrameLayout frame = new FrameLayout(c);
    frame.addView(choices, new FrameLayout.LayoutParams(200, 100));
    layout.addView(frame, new LinearLayout.LayoutParams(200, 100));
    return layout;
  }

  static ViewBinder binder(View view) {
    return new ViewBinder.Builder(view).titleId(TITLE).textId(TEXT).callToActionId(CTA)
        .mainImageId(IMAGE).iconImageId(ICON).adChoiceViewGroupId(CHOICES).build();
  }

  @Test
  public void oneNativeAdLoadsRendersAndTracksImpressionAndClick() throws Exception {
    StarkSDK.init(context, new StarkOptions.Builder().build());
    com.facebook.ads.NativeAd.failLoads(AdError.NO_FILL_ERROR_CODE);
    NativeAdLoader loader = new NativeAdLoader.Builder(context, "unit-main")
        .forNativeAdSourcesByStrategy("an:fb-1,ab:admob-1", 5000L)
        .withNativeAdOptions(new NativeAdOptions.Builder().build())
        .build();
    loader.setNativeAdListener(listener);
    loader.loadAd();
    idle(1000);

    assertNull(error);
    assertEquals(CustomEventType.ADMOB_NATIVE, loaded.getCustomEventType());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View view = adLayout(activity);
    ViewBinder binder = binder(view);
    new StaticNativeAdRenderer(binder).renderAdView(view, loaded.getStaticNativeAd());
    assertEquals("AdMob ad admob-1", ((TextView) view.findViewById(TITLE)).getText().toString());
    loaded.setNativeEventListener(new NativeAd.NativeEventListener() {
      @Override public void onImpression(View v) { seen.add("impression"); }
      @Override public void onClick(View v) { seen.add("click"); }
    });
    loaded.prepare(binder);
    activity.setContentView(view);
    idle(1500);
    view.findViewById(TITLE).performClick();
    idle(100);
    flushEvents();

    assertEquals(List.of("impression", "click"), seen);
    assertTrue(events.toString(), events.containsAll(List.of(67246965, 67246709, 67246453, 67245685)));
  }

  NativeAd loadOne(String strategy, NativeAdOptions options) {
    loaded = null;
    error = null;
    NativeAdLoader loader = new NativeAdLoader.Builder(context, "unit-main")
        .forNativeAdSourcesByStrategy(strategy, 2000L).withNativeAdOptions(options).build();
    loader.setNativeAdListener(listener);
    loader.loadAd();
    idle(3000);
    return loaded;
  }

  @Test
  public void initStartsTheNetworksTheOptionsName() {
    // The app's start initialised InMobi already, for its interstitials.
    ReflectionHelpers.setStaticField(InMobiSdk.class, "accountId", null);

    StarkSDK.init(context, new StarkOptions.Builder()
        .addInitSource(CustomEventType.INMOBI_NATIVE).addInitSource(CustomEventType.MOBPOWER_NATIVE).build());

    assertEquals("inmobi-account-id", InMobiSdk.getAccountId());
    assertTrue(com.mobpower.api.SDK.isInitialized());
    assertEquals(CustomEventType.INMOBI_NATIVE, loadOne("inm:1001", new NativeAdOptions.Builder().build()).getCustomEventType());
    loadOne("mob:mp-1", new NativeAdOptions.Builder().build());
    assertEquals(String.valueOf(error), CustomEventType.MOBPOWER_NATIVE, loaded.getCustomEventType());
  }

  @Test
  public void severalAdsAtOnceFromTheNetworksInOrder() {
    final List<NativeAd> ads = new ArrayList<>();
    NativeAdsManager manager = new NativeAdsManager.Builder(context, "unit-list")
        .forNativeAdSourcesByStrategy("ab:admob-1,an:fb-1", 2000L)
        .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
    manager.setNativeAdsListener(new Listener.NativeAdsListener() {
      @Override public void onNativeLoad(ArrayList<NativeAd> list) { ads.addAll(list); }
      @Override public void onNativeFail(NativeErrorCode code) { error = code; }
    });
    manager.loadAds(3);
    idle(3000);

    assertNull(error);
    assertEquals(3, ads.size());
    assertEquals(CustomEventType.ADMOB_NATIVE, ads.get(0).getCustomEventType());
    assertEquals(CustomEventType.FACEBOOK_NATIVE, ads.get(2).getCustomEventType());
    assertTrue(!manager.isLoading());
  }

  @Test
  public void renderLoaderAndPreloadBox() {
    final List<RenderNativeAd> rendered = new ArrayList<>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View view = adLayout(activity);
    RenderNativeAdLoader loader = new RenderNativeAdLoader.Builder(context, "unit-render", binder(view))
        .forNativeAdSourcesByStrategy("ab:admob-2", 2000L)
        .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
    loader.setRenderNativeAdListener(new Listener.RenderNativeAdListener() {
      @Override public void onNativeLoad(RenderNativeAd ad) { rendered.add(ad); }
      @Override public void onNativeFail(NativeErrorCode code) { error = code; }
    });
    loader.loadAd();
    idle(3000);
    rendered.get(0).renderAdView(view);
    rendered.get(0).prepare(view);
    assertEquals("AdMob ad admob-2", ((TextView) view.findViewById(TITLE)).getText().toString());

    // A preloaded ad waits in the box for the unit.
    NativeAdsBox.preloadRenderNativeAd(new RenderNativeAdLoader.Builder(context, "unit-box", binder(view))
        .forNativeAdSourcesByStrategy("an:fb-2", 2000L).withNativeAdOptions(new NativeAdOptions.Builder().build()));
    idle(3000);
    NativeAd boxed = NativeAdsBox.getNativeAd("unit-box");
    assertEquals(CustomEventType.FACEBOOK_NATIVE, boxed.getCustomEventType());
    assertNull(NativeAdsBox.getNativeAd("unit-box"));
  }

  @Test
  public void bannersLoadThroughTheSameLoaders() {
    StarkSDK.init(context, new StarkOptions.Builder().addInitSource(CustomEventType.INMOBI_BANNER)
        .addInitSource(CustomEventType.APP_MONET_BANNER).build());
    NativeAdOptions options = new NativeAdOptions.Builder().build();
    String[] strategies = {"abn:banner-1", "inb:2002", "alnm:zone-1", "amtn:monet-unit"};
    CustomEventType[] types = {CustomEventType.ADMOB_BANNER, CustomEventType.INMOBI_BANNER,
        CustomEventType.APPLOVIN_BANNER_MB, CustomEventType.APP_MONET_BANNER};
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    for (int i = 0; i < strategies.length; i++) {
      NativeAd banner = loadOne(strategies[i], options);
      assertEquals(strategies[i], types[i], banner.getCustomEventType());
      assertTrue(banner.isBanner());
      View view = adLayout(activity);
      banner.prepare(binder(view));
      FrameLayout frame = view.findViewById(CHOICES);
      assertEquals(strategies[i], 1, frame.getChildCount());
    }
  }
}
