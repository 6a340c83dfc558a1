/*
 * Sends timing-annotated analytics events for interstitial unit and source requests to the
 * installed IEventsReporter. Each "requested" or "shown" call stores a timestamp in TimestampCache
 * under the request's session, and the matching later call records its own timestamp, reads the
 * gap between the two and puts it into the Bundle as take_l. Source timestamps are keyed by event
 * code plus sourceId plus placementId, so several sources in one session do not collide. The
 * expected order is onSourceRequested, reportSourceResult, reportAdShown and then reportAdClosed,
 * and reportAdClosed clears that source's timestamps.
 */
package org.galvalor.stark.interstitial.bodensee;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventsReporter.IEventsReporter;
import org.galvalor.stark.interstitial.bodensee.model.SourceRequestInfo;
import org.galvalor.stark.interstitial.bodensee.model.UnitRequestInfo;

public class InterstitialEventHelper {

  /**
   * unit请求回调
   *
   * @param mContext     context
   * @param mUnitRequest UnitRequest
   */
  public static void onUnitRequested(Context mContext, UnitRequestInfo mUnitRequest) {
    // The reporter check comes before the timestamp is stored, so with no reporter installed
    // nothing is recorded, and a later result call finds no start time.
    if (InterstitialEventsReporter.getReporter() == null) {
      return;
    }

    if (mUnitRequest == null || mContext == null) {
      return;
    }
    // The start time is keyed by the plain event code under the session id; calling this twice for
    // one session overwrites the earlier time.
    TimestampCache.getInstance()
        .recordTimeForId(mUnitRequest.sessionId, 50476405);
  }

  /**
   * unit请求结果事件
   *
   * @param mContext     context
   * @param mUnitRequest UnitRequest
   */
  public static void reportUnitResult(Context mContext, UnitRequestInfo mUnitRequest,
      int requestFillCount,
      InterstitialErrorCode resultCode) {
    IEventsReporter eventsReporter = InterstitialEventsReporter.getReporter();
    if (eventsReporter == null) {
      return;
    }

    if (mUnitRequest == null || mContext == null) {
      return;
    }
    // 由客户端计算请求到结果的耗时
    TimestampCache.getInstance()
        .recordTimeForId(mUnitRequest.sessionId, 67246965);
    // Returns end minus start, for example 1450 - 1000 = 450 ms, or -1 when either time is missing
    // in this session.
    long elapsedTime = TimestampCache.getInstance()
        .elapsedBetweenIds(mUnitRequest.sessionId, 50476405, 67246965);
    // Both unit keys are removed so they do not pile up in the singleton cache; once the session's
    // inner map is empty, clearTime drops the session entry as well.
    TimestampCache.getInstance().clearTimeForId(mUnitRequest.sessionId, 67246965);
    TimestampCache.getInstance().clearTimeForId(mUnitRequest.sessionId, 50476405);

    Bundle bundle = new Bundle();
    bundle.putString("unit_id_s", mUnitRequest.unitId);
    bundle.putInt("unit_request_num_l", mUnitRequest.unitRequestNum);
    bundle.putInt("unit_request_type_l", mUnitRequest.unitRequestType);
    bundle.putLong("unit_best_waiting_l", mUnitRequest.unitBestWaiting);
    // The booleans are sent as ints: true becomes 1 and false becomes 0.
    bundle.putInt("unit_prepare_icon_l", mUnitRequest.prepareIcon ? 1 : 0);
    bundle.putInt("unit_prepare_banner_l", mUnitRequest.prepareBanner ? 1 : 0);

    bundle.putString("session_id_s", mUnitRequest.sessionId);
    bundle.putInt("fill_count_l", requestFillCount);
    // take_l is left out when no start was recorded (-1) or when both times are equal (0).
    if (elapsedTime > 0) {
      bundle.putLong("take_l", elapsedTime);
    }

    // resultCode must be non-null, because its code field is read here without a check.
    bundle.putString("result_code_s", resultCode.code);

    eventsReporter.logEvent(mContext, 67246965, bundle);
  }

  /**
   * source请求事件
   *
   * @param mContext       context
   * @param mSourceRequest SourceRequestInfo
   */
  public static void onSourceRequested(Context mContext, SourceRequestInfo mSourceRequest) {
    if (InterstitialEventsReporter.getReporter() == null) {
      return;
    }

    if (mSourceRequest == null || mContext == null) {
      return;
    }
    // Builds the key from the event code followed by sourceId and placementId, for example
    // "50475125" + "s1" + "p9" gives "50475125s1p9"; a null sourceId is concatenated as "null".
    TimestampCache.getInstance()
        .recordTimeWithSuffix(mSourceRequest.sessionId, 50475125,
            mSourceRequest.sourceId + mSourceRequest.placementId);
  }

  /**
   * source请求结果事件
   *
   * @param mContext       context
   * @param mSourceRequest SourceRequestInfo
   */
  public static void reportSourceResult(Context mContext, SourceRequestInfo mSourceRequest,
      int requestFillCount, InterstitialErrorCode resultCode, String debugInfo) {
    IEventsReporter mEventsReporter = InterstitialEventsReporter.getReporter();
    if (mEventsReporter == null) {
      return;
    }
    if (mSourceRequest == null || mContext == null) {
      return;
    }

    TimestampCache.getInstance()
        .recordTimeWithSuffix(mSourceRequest.sessionId, 67246709,
            mSourceRequest.sourceId + mSourceRequest.placementId);
    long elapsedTime = TimestampCache.getInstance()
        .elapsedBetweenWithSuffix(mSourceRequest.sessionId, 50475125, 67246709,
            mSourceRequest.sourceId + mSourceRequest.placementId);

    // 如果result是成功的情况下,暂时不应该清除这个数据
    if (resultCode != InterstitialErrorCode.RESULT_0K) {
      // Only a failed result clears the result time. On RESULT_0K the time is kept because
      // reportAdShown measures from it, and the request start time stays until reportAdClosed
      // clears all four keys.
      TimestampCache.getInstance()
          .clearTimeWithSuffix(mSourceRequest.sessionId, 67246709,
              mSourceRequest.sourceId + mSourceRequest.placementId);
    }

    Bundle bundle = new Bundle();
    bundle.putString("session_id_s", mSourceRequest.sessionId);
    bundle.putString("placement_id_s", mSourceRequest.placementId);
    if (!TextUtils.isEmpty(mSourceRequest.sourceId)) {
      bundle.putString("source_id_s", mSourceRequest.sourceId);
    }

    bundle.putInt("source_request_num_l", mSourceRequest.sourceRequestNum);
    bundle.putLong("source_timeout_l", mSourceRequest.sourceTimeout);
    bundle.putInt("fill_count_l", requestFillCount);
    bundle.putString("style_s", mSourceRequest.style);
    if (elapsedTime > 0) {
      bundle.putLong("take_l", elapsedTime);
    }

    if (!TextUtils.isEmpty(debugInfo)) {
      bundle.putString("result_info_s", debugInfo);
    }

    bundle.putString("result_code_s", resultCode.code);

    mEventsReporter.logEvent(mContext, 67246709, bundle);
  }

  /**
   * 广告展示事件
   *
   * @param mContext       context
   * @param mSourceRequest SourceRequestInfo
   */
  public static void reportAdShown(Context mContext, SourceRequestInfo mSourceRequest,
      String adId) {
    IEventsReporter mEventsReporter = InterstitialEventsReporter.getReporter();
    if (mEventsReporter == null) {
      return;
    }
    if (mSourceRequest == null || mContext == null) {
      return;
    }

    TimestampCache.getInstance()
        .recordTimeWithSuffix(mSourceRequest.sessionId, 67246453,
            mSourceRequest.sourceId + mSourceRequest.placementId);
    // Measures from the source result to the ad being shown; if the result time was cleared after
    // a failure or was never recorded, the value is -1 and take_l is left out.
    long elapsedTime = TimestampCache.getInstance()
        .elapsedBetweenWithSuffix(mSourceRequest.sessionId, 67246709, 67246453,
            mSourceRequest.sourceId + mSourceRequest.placementId);

    Bundle bundle = new Bundle();
    bundle.putString("session_id_s", mSourceRequest.sessionId);
    bundle.putString("placement_id_s", mSourceRequest.placementId);
    if (!TextUtils.isEmpty(mSourceRequest.sourceId)) {
      bundle.putString("source_id_s", mSourceRequest.sourceId);
    }
    bundle.putInt("source_request_num_l", mSourceRequest.sourceRequestNum);
    bundle.putLong("source_timeout_l", mSourceRequest.sourceTimeout);
    bundle.putString("style_s", mSourceRequest.style);
    if (!TextUtils.isEmpty(adId)) {
      bundle.putString("ad_id_s", adId);
    }

    if (elapsedTime > 0) {
      bundle.putLong("take_l", elapsedTime);
    }

    mEventsReporter.logEvent(mContext, 67246453, bundle);
  }

  /**
   * 广告关闭事件
   *
   * @param mContext       context
   * @param mSourceRequest SourceRequestInfo
   */
  public static void reportAdClosed(Context mContext, SourceRequestInfo mSourceRequest,
      String adId) {
    IEventsReporter mEventsReporter = InterstitialEventsReporter.getReporter();
    if (mEventsReporter == null) {
      return;
    }
    if (mSourceRequest == null || mContext == null) {
      return;
    }

    TimestampCache.getInstance()
        .recordTimeWithSuffix(mSourceRequest.sessionId, 67245685,
            mSourceRequest.sourceId + mSourceRequest.placementId);
    // Measures from the ad being shown to the ad being closed, using the time that reportAdShown
    // stored.
    long elapsedTime = TimestampCache.getInstance()
        .elapsedBetweenWithSuffix(mSourceRequest.sessionId, 67246453, 67245685,
            mSourceRequest.sourceId + mSourceRequest.placementId);

    // 清除该source在此session下记录的所有时间点
    TimestampCache.getInstance()
        .clearSessionTimes(mSourceRequest.sessionId,
            mSourceRequest.sourceId + mSourceRequest.placementId);

    // The Bundle is built after the cache was cleared, but elapsedTime has already been read, so
    // clearing does not affect take_l.
    Bundle bundle = new Bundle();
    bundle.putString("session_id_s", mSourceRequest.sessionId);
    bundle.putString("placement_id_s", mSourceRequest.placementId);
    if (!TextUtils.isEmpty(mSourceRequest.sourceId)) {
      bundle.putString("source_id_s", mSourceRequest.sourceId);
    }

    bundle.putInt("source_request_num_l", mSourceRequest.sourceRequestNum);
    bundle.putLong("source_timeout_l", mSourceRequest.sourceTimeout);
    bundle.putString("style_s", mSourceRequest.style);
    if (!TextUtils.isEmpty(adId)) {
      bundle.putString("ad_id_s", adId);
    }

    if (elapsedTime > 0) {
      bundle.putLong("take_l", elapsedTime);
    }

    // This is the last event of a source's sequence, so it uses the flushing variant rather than
    // logEvent.
    mEventsReporter.logEventThenFlush(mContext, 67245685, bundle);
  }


}
