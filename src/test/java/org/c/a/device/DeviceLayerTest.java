package org.c.a.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.c.prefs.PlainPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "de-rDE") // in Europe the app's start grants nothing
    public void consentIsKeptInPrefsAndBroadcast() {
        Shadows.shadowOf(context).clearBroadcastIntents();
        assertFalse(ConsentManager.isAdAgreed(context));
        ConsentManager.setAdAgreed(context, true);
        assertTrue(ConsentManager.isAdAgreed(context));

        ConsentManager.setConsent(context, true);
        ConsentManager.sendAgreement(context, false, true);
        List<Intent> sent = Shadows.shadowOf(context).getBroadcastIntents();
        assertEquals("fantasy.google.ad.agree", sent.get(0).getAction());
        assertEquals("MDS_2003", sent.get(0).getStringExtra("extra_dataid"));
        assertEquals(1, sent.get(0).getIntExtra("extra_status", -1));
        assertEquals("action.fantasy.agree", sent.get(1).getAction());
        assertTrue(sent.get(1).getBooleanExtra("extra_europe", false));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void countryAndEurope() {
        assertEquals("DE", LocaleUtils.getCountryCode(context));
        assertEquals("DE", LocaleUtils.getLocaleCountry(context));
        assertTrue(LocaleUtils.isListed("de"));
        assertFalse(LocaleUtils.isListed("US"));
        assertFalse(LocaleUtils.isListed(null));
    }

    @Test
    public void propAssetIsRead() {
        PlainPreferences prefs = new PlainPreferences(context, "game_ads.prop");
        assertEquals(30, prefs.getInt("game.ad.load.timeout.second", 0));
        assertEquals(3600L, prefs.getLong("game.inter.ad.expire.time.second", 0L));
        assertEquals("1", prefs.getString("enable"));
        assertEquals(7, prefs.getInt("missing", 7));
    }

    @Test
    public void advertisingIdWithoutPlayServicesFallsBack() {
        new AdvertisingIdConnection(context).loadAdvertisingId();
        assertEquals("N/A", AdvertisingIdConnection.sAdvertisingId);
    }
}
