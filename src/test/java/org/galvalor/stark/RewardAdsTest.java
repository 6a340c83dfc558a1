package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.unity3d.ads.UnityAds;

import org.galvalor.stark.reward.RewardAd;
import org.galvalor.stark.reward.RewardCustomEventType;
import org.galvalor.stark.reward.RewardErrorCode;
import org.galvalor.stark.reward.RewardManager;
import org.galvalor.stark.reward.RewardNetworkConfig;
import org.galvalor.stark.reward.common.RewardTerm;
import org.galvalor.stark.reward.listener.RewardAdListener;
import org.galvalor.stark.reward.tracking.TrackerRegistry;

@RunWith(RobolectricTestRunner.class)
public class RewardAdsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void reset() {
    TrackerRegistry.init(context, null);
  }

  @Test
  public void rewardedVideoLoadsShowsAndRewards() {
    final List<String> seen = new ArrayList<>();
    final List<Bundle> events = new ArrayList<>();
    final RewardAd[] loaded = new RewardAd[1];
    TrackerRegistry.init(context, new TrackerRegistry.TrackListener() {
      @Override public void sendEvent(Context c, int id, Bundle b) { b.putInt("id", id); events.add(b); }
      @Override public void sendClickEvent(Context c, int id, Bundle b) { b.putInt("id", id); events.add(b); }
    });
    RewardManager manager = new RewardManager.RewardManagerBuilder(context, "revive")
        .addNetwork("unr:video,abr:admob-7", 1000L).build();
    manager.loadWithCallback(new RewardAdListener() {
      @Override public void onRewardAdLoaded(RewardAd ad) { loaded[0] = ad; }
      @Override public void onRewardAdFailed(RewardErrorCode code) { seen.add("failed " + code); }
    });
    manager.load();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

    // Unity needs an Activity, which this manager has none of, so AdMob fills.
    assertEquals(RewardCustomEventType.ADMOB_REWARD_VIDEO, loaded[0].getCustomEventType());
    loaded[0].setAdEventListener(new RewardAd.RewardEventListener() {
      @Override public void onRewardAdImpression(RewardAd ad) { seen.add("impression"); }
      @Override public void onRewardAdClicked(RewardAd ad) { seen.add("click"); }
      @Override public void onRewardAdClosed() { seen.add("close"); }
      @Override public void onRewarded(RewardTerm term) { seen.add("reward " + term.getAmount() + " " + term.getType()); }
    });
    loaded[0].show();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("impression", "reward 1 admob-7", "close"), seen);
    assertEquals(3, events.size());
    assertEquals(67246709, events.get(0).getInt("id"));
    assertEquals("abr", events.get(0).getString("source_id_s"));
    assertEquals(67246965, events.get(1).getInt("id"));
    assertEquals("revive", events.get(1).getString("unit_id_s"));
    assertEquals(67246453, events.get(2).getInt("id"));
  }

  @Test
  public void aFirstUnityLoadFillsWithTheManifestsGameId() {
    // Unity's state is the process's; another test here may have initialised it.
    ReflectionHelpers.setStaticField(UnityAds.class, "gameId", null);
    ReflectionHelpers.setStaticField(UnityAds.class, "ready", false);
    final RewardAd[] loaded = new RewardAd[1];
    RewardManager manager = new RewardManager.RewardManagerBuilder(context, "revive")
        .addNetwork("unr:rewardedVideo,anr:fb-rv-6", 3000L)
        .setActivity(Robolectric.buildActivity(Activity.class).setup().get()).build();
    manager.loadWithCallback(new RewardAdListener() {
      @Override public void onRewardAdLoaded(RewardAd ad) { loaded[0] = ad; }
      @Override public void onRewardAdFailed(RewardErrorCode code) { }
    });
    manager.load();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

    assertEquals(RewardCustomEventType.UNITY_REWARD_VIDEO, loaded[0].getCustomEventType());
    assertEquals("unity-game-id", ReflectionHelpers.getStaticField(UnityAds.class, "gameId"));
  }

  @Test
  public void strategiesGiveNetworksInOrderWithTheirExpiryTimes() {
    RewardManager.RewardManagerBuilder builder = new RewardManager.RewardManagerBuilder(context, "revive")
        .addNetwork("ANR:fb-1, abr : admob-1,xx:nope,vr,alr:", 2000L)
        .addNetwork("acr:zone-1", 500L)
        .setFrequencyLimit("abr:30,acr:soon");
    builder.build();

    List<RewardNetworkConfig> configs = builder.configs;
    assertEquals(3, configs.size());
    assertEquals(RewardCustomEventType.FACEBOOK_REWARD_VIDEO, configs.get(0).getType());
    assertEquals("fb-1", configs.get(0).getExtras().get("placement_id"));
    assertEquals(2000L, configs.get(0).getExtras().get("timeout_duration"));
    assertEquals(2700000L, configs.get(0).getExtras().get("key_interstitial_expire_time"));
    assertEquals(RewardCustomEventType.ADMOB_REWARD_VIDEO, configs.get(1).getType());
    assertEquals("admob-1", configs.get(1).getExtras().get("placement_id"));
    assertEquals(30 * 60 * 1000L, configs.get(1).getExtras().get("key_interstitial_expire_time"));
    // A limit that does not parse takes the default of 60 minutes.
    assertEquals(RewardCustomEventType.ADCOLONY_REWARD_VIDEO, configs.get(2).getType());
    assertEquals(500L, configs.get(2).getExtras().get("timeout_duration"));
    assertEquals(60 * 60 * 1000L, configs.get(2).getExtras().get("key_interstitial_expire_time"));
  }

  @Test
  public void aNetworkWithoutItsSdkIsSkippedAndAnEmptyChainFails() {
    final RewardErrorCode[] failed = new RewardErrorCode[1];
    // VungleReward has no adapter class, so the chain ends on adapter-not-found.
    RewardManager manager = new RewardManager.RewardManagerBuilder(context, "revive")
        .addNetwork("vr:v-1", 1000L).build();
    manager.loadWithCallback(new RewardAdListener() {
      @Override public void onRewardAdLoaded(RewardAd ad) { }
      @Override public void onRewardAdFailed(RewardErrorCode code) { failed[0] = code; }
    });
    manager.load();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(RewardErrorCode.REWARD_ADAPTER_NOT_FOUND, failed[0]);
  }
}
