/*
 * Loads four string settings once per process from a compressed data entry and serves them through
 * static getters. The first getter call builds the singleton with the context it was given, and
 * later calls ignore their context. TextTable.parse supplies the key, value, label and path, and
 * any of these that is missing or empty falls back to its own default.
 */
package app.alex;

import android.content.Context;
import android.text.TextUtils;

import java.nio.ByteBuffer;

import tables.TextTable;
import org.c.a.device.NibbleSwapper;
import org.bridevo.datacache.CompressedDataLoader;

public class ChannelConfig {
  private static ChannelConfig instance;
  private static final String bufferKey = NibbleSwapper.swapNibblesToString(new byte[]{});

  private static final String defaultPrimary = NibbleSwapper.swapNibblesToString(new byte[]{});
  private static final String defaultSecondary = NibbleSwapper.swapNibblesToString(new byte[]{});
  private static final String defaultTertiary = NibbleSwapper.swapNibblesToString(new byte[]{});
  private static final String defaultQuaternary = NibbleSwapper.swapNibblesToString(new byte[]{});

  private final String primaryValue;
  private final String secondaryValue;
  private final String tertiaryValue;
  private final String quaternaryValue;

  private ChannelConfig(Context context) {
    String primary = null;
    String secondary = null;
    String tertiary = null;
    String quaternary = null;
    // When readCompressed returns null, all four locals stay null and every field takes its
    // default.
    ByteBuffer bufferData = CompressedDataLoader.readCompressed(context, bufferKey);
    if (bufferData != null) {
      TextTable channel = TextTable.parse(bufferData);
      primary = channel.getKey();
      secondary = channel.getValue();
      tertiary = channel.getLabel();
      quaternary = channel.getPath();
    }
    // TextUtils.isEmpty treats null and an empty string alike, so a table with an empty entry
    // still gets the default for that field.
    this.primaryValue = TextUtils.isEmpty(primary) ? defaultPrimary : primary;
    this.secondaryValue = TextUtils.isEmpty(secondary) ? defaultSecondary : secondary;
    this.tertiaryValue = TextUtils.isEmpty(tertiary) ? defaultTertiary : tertiary;
    this.quaternaryValue = TextUtils.isEmpty(quaternary) ? defaultQuaternary : quaternary;
  }

  /**
   * Only the context from the first call is used, and every later call returns the cached object.
   */
  private static ChannelConfig getInstance(Context context) {
    if (instance == null) {
      synchronized (ChannelConfig.class) {
        if (instance == null) instance = new ChannelConfig(context);
      }
    }
    return instance;
  }

  public static String getPrimaryValue(Context context) {
    return getInstance(context).primaryValue;
  }

  public static String getSecondaryValue(Context context) {
    return getInstance(context).secondaryValue;
  }

  public static String getTertiaryValue(Context context) {
    return getInstance(context).tertiaryValue;
  }

  public static String getQuaternaryValue(Context context) {
    return getInstance(context).quaternaryValue;
  }
}
