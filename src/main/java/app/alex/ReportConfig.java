/*
 * Loads sampling and expiry settings once per process from a compressed RecordTable entry, using a
 * sample of 10, a switch of 0 and an expiry of 0 when the entry is missing. Out-of-range values
 * are reset to those defaults after loading, and only sampleLimit and expireTime are exposed.
 */
package app.alex;

import android.content.Context;
import android.text.TextUtils;

import java.nio.ByteBuffer;

import tables.RecordTable;
import org.c.a.device.NibbleSwapper;
import org.bridevo.datacache.CompressedDataLoader;

public class ReportConfig {
  private static ReportConfig instance;

  private static final String configKey = NibbleSwapper.swapNibblesToString(
      new byte[]{}
  );

  private int sampleLimit;
  private long expireTime;
  private int switchState;
  private String tag;

  private ReportConfig(Context context) {
    int switchState = 0;
    int sample = 10;
    String tag = null;
    long expire = 0;
    ByteBuffer buffer = CompressedDataLoader.readCompressed(context, configKey);
    if (buffer != null) {
      RecordTable record = RecordTable.parse(buffer);
      switchState = record.getVersion();
      sample = record.getCount();
      tag = record.getName();
      // The expiry comes from the version CompressedDataLoader keeps for this key, not from a
      // field of the record.
      expire = CompressedDataLoader.getVersion(context, configKey);
    }

    this.switchState = switchState;
    this.tag = TextUtils.isEmpty(tag) ? "" : tag;
    this.sampleLimit = sample;
    this.expireTime = expire;

    // A sample outside 0..20 becomes 10, so 25 gives 10. A switch state outside 0..1 becomes 0.
    if (sampleLimit < 0 || sampleLimit > 20) sampleLimit = 10;
    if (this.switchState < 0 || this.switchState > 1) this.switchState = 0;
  }

  /**
   * Only the context from the first call is used, and later calls return the cached object.
   */
  private static ReportConfig getInstance(Context context) {
    if (instance == null) {
      synchronized (ReportConfig.class) {
        if (instance == null)
          instance = new ReportConfig(context);
      }
    }
    return instance;
  }

  public static int getSampleLimit(Context context) {
    return getInstance(context).sampleLimit;
  }

  public static long getExpireTime(Context context) {
    return getInstance(context).expireTime;
  }
}
