/*
 * Turns a comma-separated "prefix:placementId" string into NetworkConfig entries appended to the
 * caller's list. Each recognised prefix maps to one CustomEventType, and every entry gets the same
 * extras: the placement id, the default timeout and a network_weight of -1. Malformed entries and
 * unknown prefixes are skipped without error, so the output contains only the valid entries, in
 * input order.
 */
package org.galvalor.stark.interstitial.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.NetworkConfig;

public class SourceListParser {

  /**
   * Source config :  an:12,ab:11
   */
  public static void parseSources(List<NetworkConfig> outList, String sourceConfig,
      long default_request_timeout) {
    // Returns without changes on an empty config or a null list; it never clears entries that are
    // already in outList.
    if (TextUtils.isEmpty(sourceConfig) || outList == null) {
      return;
    }
    parseSourceEntries(outList, sourceConfig, default_request_timeout);
  }

  private static void parseSourceEntries(List<NetworkConfig> outList, String sourceConfig,
      long default_request_timeout) {
    if (TextUtils.isEmpty(sourceConfig)) {
      return;
    }

    String[] overrideTypesString = sourceConfig.split(",");
    if (overrideTypesString == null || overrideTypesString.length <= 0) {
      return;
    }

    for (String overrideTypeAndRatio : overrideTypesString) {
      // Empty pieces, such as from "an:12,,ab:11", are skipped.
      if (TextUtils.isEmpty(overrideTypeAndRatio)) {
        continue;
      }

      String[] typeInfo = overrideTypeAndRatio.split(":");
      // Entries with no colon or with more than one colon, such as "an" or "an:1:2", are skipped.
      if (typeInfo == null || typeInfo.length != 2) {
        continue;
      }

      String type = typeInfo[0];
      String id = typeInfo[1];
      // The emptiness check runs before trimming, so " :12" passes here. Its type then trims to ""
      // and matches no branch.
      if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
        continue;
      }

      // Lowercasing and trimming let " AN : 12 " match "an" with id "12".
      type = type.toLowerCase();
      type = type.trim();
      id = id.trim();

      if ("an".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        // The timeout is stored as given, without unit conversion, unlike TimeoutConfigParser.
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.FACEBOOK_INTERSTITIAL, -1f,
            mExtras);
        outList.add(networkConfig);
      } else if ("ab".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.ADMOB_INTERSTITIAL,
            -1f, mExtras);
        outList.add(networkConfig);
      } else if ("abr".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.ADMOB_REWARD_VIDEO,
            -1f, mExtras);
        outList.add(networkConfig);
      } else if ("anr".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.FACEBOOK_REWARD_VIDEO, -1f,
            mExtras);
        outList.add(networkConfig);
      } else if ("mp".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.MOPUB_INTERSTITIAL, -1f,
            mExtras);
        outList.add(networkConfig);

      } else if ("inm".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.INMOBI_INTERSTITIAL, -1f,
            mExtras);
        outList.add(networkConfig);
      } else if ("atm".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.ALTAMOB_INTERSTITIAL,
            -1f, mExtras);
        outList.add(networkConfig);
      } else if ("dap".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.DAP_INTERSTITIAL,
            -1f, mExtras);
        outList.add(networkConfig);
      } else if ("al".equals(type)) {
        Map<String, Object> mExtras = new HashMap<>();
        mExtras.put("placement_id", id);
        mExtras.put("timeout_duration", default_request_timeout);
        mExtras.put("network_weight", -1);
        NetworkConfig networkConfig = new NetworkConfig(
            CustomEventType.APPLOVIN_INTERSTITIAL,
            -1f, mExtras);
        // A prefix that matches none of the branches adds nothing.
        outList.add(networkConfig);
      }
    }
  }
}
