package org.bridevo.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.IBinder;

import java.util.Arrays;

import org.bridevo.coreservice.CoreServiceRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsValuesTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void valuesGoThroughTheServiceIntoTheNamedFile() {
    PrefsValues.init(context);
    PrefsValues.putString(context, "anticheat_pref", "key_register_url", "http://r");
    PrefsValues.putInt(context, "neptune", "v", 3);
    PrefsStore.putStringSet(context, "bv", "pkgs", new java.util.HashSet<String>(Arrays.asList("a")));

    assertEquals("http://r", context.getSharedPreferences("anticheat_pref", 0).getString("key_register_url", null));
    assertEquals(3, PrefsValues.getInt(context, "neptune", "v", 0));
    assertEquals(Arrays.asList("a"), PrefsValues.getStringList(context, "bv", "pkgs"));

    PrefsValues.remove(context, "neptune");
    assertEquals(0, PrefsValues.getInt(context, "neptune", "v", 0));
  }

  @Test
  public void channelAndClientShareTheIdFileAndReportedValuesLiveInRg() {
    ClientPrefs.setChannel(context, "gp");
    PrefsValues.reportString(context, "rg", "ch", "gp");
    assertEquals("gp", DeviceInfo.getChannel(context));
    assertEquals("gp", ChannelPrefs.getSavedChannel(context));
    assertEquals("", ClientPrefs.getClientReported(context));
    assertEquals(DeviceIds.getInstallId(context), DeviceInfo.getInstallId(context));
  }

  @Test
  public void registryCreatesEachNamedBinderOnceByTheFactoryThatAnswers() {
    final int[] made = new int[1];
    CoreServiceRegistry.register(new CoreServiceRegistry.BinderFactory() {
      @Override
      public IBinder createBinder(Context c, String name) {
        made[0]++;
        return "test.Service".equals(name) ? new android.os.Binder() : null;
      }
    });
    CoreServiceRegistry.InterfaceConverter<IBinder> same = new CoreServiceRegistry.InterfaceConverter<IBinder>() {
      @Override
      public IBinder convert(IBinder binder) {
        return binder;
      }
    };
    IBinder first = CoreServiceRegistry.getService(context, "test.Service", same);
    assertSame(first, CoreServiceRegistry.getService(context, "test.Service", same));
    assertEquals(1, made[0]);
    assertNull(CoreServiceRegistry.getService(context, "test.Unknown", same));
  }
}
