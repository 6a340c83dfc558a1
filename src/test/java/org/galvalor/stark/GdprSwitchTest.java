package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mopub.common.MoPub;

import org.c.a.device.ConsentManager;
import org.galvalor.stark.interstitial.InterstitialAdLoader;
import org.galvalor.stark.support.adbase.StarkAdSupport;

@RunWith(RobolectricTestRunner.class)
public class GdprSwitchTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void init() {
    StarkAdSupport.init(context);
  }

  @After
  public void destroy() {
    StarkAdSupport.destroy();
  }

  private boolean afterBroadcast(Intent intent) {
    context.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
    return StarkAdSupport.isPersonalizedAdEnable();
  }

  private boolean mopubConsentAfterLoad() {
    new InterstitialAdLoader.Builder(context, "unit-1").forInterstitialAdStrategy("mp:mopub-1", 1000L).build().loadAd();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    return MoPub.getPersonalInformationManager().canCollectPersonalInformation();
  }

  @Test
  public void consentBroadcastsSwitchPersonalizedAdsAndNetworksFollow() {
    assertFalse(StarkAdSupport.isPersonalizedAdEnable());

    ConsentManager.broadcastStatus(context, "MDS_2003", 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(StarkAdSupport.isPersonalizedAdEnable());
    assertTrue(mopubConsentAfterLoad());
    StarkAdSupport.destroy();
    StarkAdSupport.init(context);
    assertTrue("the value is kept", StarkAdSupport.isPersonalizedAdEnable());

    ConsentManager.broadcastStatus(context, "MDS_2003", 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(StarkAdSupport.isPersonalizedAdEnable());
    assertFalse(mopubConsentAfterLoad());
  }

  @Test
  public void gdprRules() {
    Intent agree = new Intent("fantasy.google.ad.agree").putExtra("extra_dataid", "MDS_2001");
    assertTrue(afterBroadcast(agree));
    // An agreement without a data id changes nothing.
    assertTrue(afterBroadcast(new Intent("fantasy.google.ad.agree").putExtra("extra_status", 0)));
    // MDS_2002 turns it off only from the guide.
    Intent decline = new Intent("fantasy.google.ad.agree").putExtra("extra_dataid", "MDS_2002");
    assertTrue(afterBroadcast(decline));
    assertFalse(afterBroadcast(decline.putExtra("extra_fantasy_guide", true)));

    // Accepting the terms turns it on outside Europe only.
    ConsentManager.sendAgreement(context, false, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(StarkAdSupport.isPersonalizedAdEnable());
    ConsentManager.sendAgreement(context, false, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(StarkAdSupport.isPersonalizedAdEnable());
    assertEquals(true, context.getSharedPreferences("stark_base_sharepref", Context.MODE_PRIVATE)
        .getBoolean("stark_personalized", false));
  }
}
