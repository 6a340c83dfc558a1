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

import com.facebook.ads.AdError;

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
    layout.addView(choices, new LinearLayout.LayoutParams(200, 100));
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
}
