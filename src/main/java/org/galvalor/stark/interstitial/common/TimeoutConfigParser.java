/*
 * Parses a comma-separated "prefix:minutes" string into per-source timeouts in milliseconds, keyed
 * by each CustomEventType's mKey. Entries are split, checked and trimmed the same way
 * SourceListParser does it. Unknown prefixes, including abr and anr, which this parser has no
 * branch for, add nothing. A later entry for the same prefix overwrites the earlier one.
 */
package org.galvalor.stark.interstitial.common;

import android.text.TextUtils;

import java.util.HashMap;

import org.galvalor.stark.interstitial.CustomEventType;

public class TimeoutConfigParser {

  /**
   * timeout config :  an:12,ab:11
   */
  public static void parseTimeouts(HashMap<String, Long> outMap, String timeoutConfig,
      long default_request_timeout) {
    if (TextUtils.isEmpty(timeoutConfig) || outMap == null) {
      return;
    }
    parseTimeoutEntries(outMap, timeoutConfig, default_request_timeout);

  }

  private static void parseTimeoutEntries(HashMap<String, Long> outMap, String timeoutConfig,
      long default_request_timeout) {
    if (TextUtils.isEmpty(timeoutConfig) || outMap == null) {
      return;
    }

    String[] overrideTypesString = timeoutConfig.split(",");
    if (overrideTypesString == null || overrideTypesString.length <= 0) {
      return;
    }
    for (String overrideTypeAndRatio : overrideTypesString) {
      if (TextUtils.isEmpty(overrideTypeAndRatio)) {
        continue;
      }

      String[] typeInfo = overrideTypeAndRatio.split(":");
      if (typeInfo == null || typeInfo.length != 2) {
        continue;
      }

      String type = typeInfo[0];
      String timeout = typeInfo[1];
      if (TextUtils.isEmpty(type) || TextUtils.isEmpty(timeout)) {
        continue;
      }

      type = type.toLowerCase();
      type = type.trim();
      timeout = timeout.trim();

      long outTime = 0;
      try {
        outTime = Long.valueOf(timeout);
      } catch (Exception ignore) {
        // A non-numeric value falls back to default_request_timeout, or to 60 when the default is
        // not positive. Either way it is treated as minutes, just like a parsed value.
        outTime = default_request_timeout > 0 ? default_request_timeout : 1 * 60;
      }

      // minutes to milliseconds
      outTime = outTime * 60 * 1000;

      if ("an".equals(type)) {
        outMap.put(CustomEventType.FACEBOOK_INTERSTITIAL.mKey, outTime);

      } else if ("ab".equals(type)) {
        outMap.put(CustomEventType.ADMOB_INTERSTITIAL.mKey, outTime);
      } else if ("mp".equals(type)) {
        outMap.put(CustomEventType.MOPUB_INTERSTITIAL.mKey, outTime);
      } else if ("inm".equals(type)) {
        outMap.put(CustomEventType.INMOBI_INTERSTITIAL.mKey, outTime);
      } else if ("atm".equals(type)) {
        outMap.put(CustomEventType.ALTAMOB_INTERSTITIAL.mKey, outTime);
      } else if ("dap".equals(type)) {
        outMap.put(CustomEventType.DAP_INTERSTITIAL.mKey, outTime);
      } else if ("al".equals(type)) {
        outMap.put(CustomEventType.APPLOVIN_INTERSTITIAL.mKey, outTime);
      }
    }
  }

}
