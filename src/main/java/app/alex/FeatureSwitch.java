/*
 * Reads one integer from a compressed table once per process and exposes it as an on/off switch,
 * with a missing entry counting as enabled.
 */
package app.alex;

import android.content.Context;

import java.nio.ByteBuffer;

import tables.CountTable;
import org.c.a.device.NibbleSwapper;
import org.bridevo.datacache.CompressedDataLoader;

public class FeatureSwitch {
  private static FeatureSwitch instance;
  private static final String configKey = NibbleSwapper.swapNibblesToString(
      new byte[]{}
  );

  private int state = 1;

  private FeatureSwitch(Context context) {
    ByteBuffer buffer = CompressedDataLoader.readCompressed(context, configKey);
    // A null buffer keeps state at 1. Otherwise the table size becomes the state, for example 3
    // means enabled and 0 means disabled.
    state = buffer != null ? CountTable.parse(buffer).getSize() : 1;
  }

  private static FeatureSwitch getInstance(Context context) {
    if (instance == null) {
      synchronized (FeatureSwitch.class) {
        if (instance == null)
          instance = new FeatureSwitch(context);
      }
    }
    return instance;
  }

  /**
   * Alex.getContext() is used only for the first load, and later calls reuse the cached instance.
   */
  public static boolean isEnabled() {
    return getInstance(Alex.getContext()).state != 0;
  }
}
