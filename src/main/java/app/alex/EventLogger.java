/*
 * Sends the SDK's own diagnostic events, namely error codes, per-request network timings and check
 * results, through one lazily created EventBuilder for module "xAlex". Each report puts its values
 * into a Bundle under fixed keys and sends it with a fixed event id. SamplingStrategy tiers decide
 * whether error-code and check reports go out, and request reports may be filtered by tier 4 as
 * well.
 */
package app.alex;

import android.os.Bundle;

import app.net.ErrorResult;
import app.net.ErrorResultFactory;
import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.biz.event.module.EventBuilder;
import org.zenlatec.analytics.util.SamplingStrategy;

public class EventLogger {
  private static EventBuilder tracker;

  /**
   * ActivityTracker uses this same builder, so its lifecycle events also go out under module
   * "xAlex".
   */
  public static EventBuilder getTracker() {
    if (tracker == null) {
      synchronized (EventLogger.class) {
        if (tracker == null)
          tracker = EventBuilder.forModule("xAlex");
      }
    }
    return tracker;
  }

  /**
   * Sends only when the ENABLE_DEBUG_LOGGER property is exactly 1 and tier-5 sampling allows it. A
   * null extras gets a new bundle, and a caller's bundle gets error_code_l added in place.
   */
  public static void reportErrorWithExtras(int errorCode, Bundle extras) {
    if (Alex.getLongProperty(Config.ENABLE_DEBUG_LOGGER) == 1 &&
        SamplingStrategy.isAllowedTier5(Alex.getContext())) {
      if (extras == null)
        extras = new Bundle();
      extras.putInt("error_code_l", errorCode);
      getTracker().build().sendWithBundle(67253109, extras);
    }
  }

  /**
   * Same gate and event id as reportErrorWithExtras, but the bundle holds only the code.
   */
  public static void reportErrorCode(int errorCode) {
    if (Alex.getLongProperty(Config.ENABLE_DEBUG_LOGGER) == 1 &&
        SamplingStrategy.isAllowedTier5(Alex.getContext())) {
      Bundle bundle = new Bundle();
      bundle.putInt("error_code_l", errorCode);
      getTracker().build().sendWithBundle(67253109, bundle);
    }
  }

  public static void reportRequest(String category, String url,
      long requestSize, long responseSize, String logId, String resultCode,
      long requestWaitTime, long connectTime, long responseTime, long parseTime,
      long assembleTime, long totalTime, int requestNetworkType, long dnsTime,
      String exceptionInfo) {
    // Tier-4 sampling applies only when category differs from the literal compared here. A null
    // category therefore is sampled too.
    if (!"".equals(category) && !SamplingStrategy.isAllowedTier4(Alex.getContext())) return ;
    // The error code and info are derived from the six timing values and are sent alongside those
    // raw timings.
    ErrorResult errorResult = ErrorResultFactory.create(requestWaitTime, connectTime,
        responseTime, parseTime, assembleTime, totalTime);
    Bundle params = new Bundle();
    params.putString("category_s", category);
    params.putString("url_s", url);
    params.putLong("request_size_l", requestSize);
    params.putLong("response_size_l", responseSize);
    params.putString("log_id_s", logId);
    params.putString("result_code_s", resultCode);
    params.putLong("connect_time_l", connectTime);
    params.putLong("response_time_l", responseTime);
    params.putLong("total_time_l", totalTime);
    params.putLong("request_wait_time_l", requestWaitTime);
    params.putLong("parse_time_l", parseTime);
    params.putLong("assemble_time_l", assembleTime);
    params.putLong("error_code_l", errorResult.getCode());
    params.putString("error_info_s", errorResult.getInfo());
    params.putInt("request_network_type_l", requestNetworkType);
    params.putLong("dns_time_l", dnsTime);
    params.putString("exception_info_s", exceptionInfo);
    getTracker().build().sendWithBundle(67283317, params);
  }

  public static void reportCheckResult(String eventId, String attrKey,
      String errorType, String errorInfo, String checkType) {
    // Sent only when tier-1 sampling allows it, with all five strings passed on unchanged.
    if (SamplingStrategy.isAllowedTier1(Alex.getContext())) {
      Bundle bundle = new Bundle();
      bundle.putString("event_id_s", eventId);
      bundle.putString("attr_key_s", attrKey);
      bundle.putString("error_type_s", errorType);
      bundle.putString("error_info_s", errorInfo);
      bundle.putString("check_type_s", checkType);
      getTracker().build().sendWithBundle(67276405, bundle);
    }
  }
}
