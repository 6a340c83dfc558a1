/*
 * Times reward ad loads and sends them as tracking events through the listener held by
 * TrackerRegistry. Each method returns at once when no listener is registered or the record or
 * context is null, so nothing is timed without a listener. Source events form a chain in
 * ActionTimer, keyed by session plus sourceId followed by placementId. markSourceRequest marks the
 * request, logSourceFill sends request-to-fill time, logSourceImpression sends fill-to-impression
 * time, and logSourceClick sends impression-to-click time and clears that source's keys. Unit
 * events time the whole unit with unsuffixed keys.
 */
package org.galvalor.stark.reward.tracking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.galvalor.stark.reward.RewardErrorCode;
import org.galvalor.stark.reward.tracking.record.RewardEventRecord;
import org.galvalor.stark.reward.tracking.record.RewardLoadRecord;

public class AdEventsTracker {


    /**
     * Start mark that logUnitFill times from.
     */
    public static void markUnitRequest(Context context, RewardLoadRecord record) {
        if (TrackerRegistry.getListener() == null) return;
        if (record == null || context == null) return;
        ActionTimer.getInstance().markById(record.sessionId, 50476405);
    }

    public static void logUnitFill(Context context, RewardLoadRecord record, int fillCount, RewardErrorCode statusCode) {
        TrackerRegistry.TrackListener tracker = TrackerRegistry.getListener();
        if (tracker == null) return;
        if (record == null || context == null) return;

        // Marks the fill, takes the time since markUnitRequest, then clears both marks so the next
        // unit request in this session starts fresh. take is -1 when no request was marked and is
        // then left out of the bundle.
        ActionTimer.getInstance().markById(record.sessionId, 67246965);
        long take = ActionTimer.getInstance().elapsedBetweenIds(record.sessionId, 50476405, 67246965);
        ActionTimer.getInstance().clearById(record.sessionId, 67246965);
        ActionTimer.getInstance().clearById(record.sessionId, 50476405);

        Bundle bundle = new Bundle();
        bundle.putString("unit_id_s", record.unitId);
        bundle.putInt("unit_request_num_l", record.requestNum);
        bundle.putInt("unit_request_type_l", record.requestType);

        bundle.putLong("unit_best_waiting_l", record.bestWaiting);
        bundle.putInt("unit_prepare_icon_l", record.prepareIcon ? 1 : 0);
        bundle.putInt("unit_prepare_banner_l", record.prepareBanner ? 1 : 0);

        bundle.putString("session_id_s", record.sessionId);
        bundle.putInt("fill_count_l", fillCount);
        if (take > 0) {
            bundle.putLong("take_l", take);
        }
        bundle.putString("result_code_s", statusCode.code);
        tracker.sendEvent(context, 67246965, bundle);
        Log.d("AdEventsTracker", "logUnitFillEvent bundle = " + bundle);
    }

    public static void markSourceRequest(Context context, RewardEventRecord record) {
        if (TrackerRegistry.getListener() == null) return;
        if (record == null || context == null) return;
        // The suffix is sourceId followed by placementId, so source "s" with placement "p" gives
        // "sp".
        ActionTimer.getInstance().markWithSuffixId(record.sessionId, 50475125, record.sourceId + record.placementId);
    }

    public static void logSourceFill(Context context, RewardEventRecord record, int fillCount, RewardErrorCode errorCode, String codeExt) {
        TrackerRegistry.TrackListener tracker = TrackerRegistry.getListener();
        if (tracker == null) return;
        if (record == null || context == null) return;

        // On RESULT_0K the fill mark is kept so logSourceImpression can time from it; any other
        // code clears it. The request mark stays either way.
        ActionTimer.getInstance().markWithSuffixId(record.sessionId, 67246709, record.sourceId + record.placementId);
        long take = ActionTimer.getInstance().elapsedBetweenWithSuffix(record.sessionId, 50475125, 67246709, record.sourceId + record.placementId);

        if (errorCode != RewardErrorCode.RESULT_0K) {
            ActionTimer.getInstance().clearWithSuffixId(record.sessionId, 67246709, record.sourceId + record.placementId);
        }
        Bundle bundle = new Bundle();
        bundle.putString("session_id_s", record.sessionId);
        bundle.putString("placement_id_s", record.placementId);
        if (!TextUtils.isEmpty(record.sourceId))
            bundle.putString("source_id_s", record.sourceId);
        bundle.putInt("source_request_num_l", record.requestNum);
        bundle.putLong("source_timeout_l", record.timeout);
        bundle.putInt("fill_count_l", fillCount);
        bundle.putString("style_s", record.style);
        if (take > 0)
            bundle.putLong("take_l", take);
        // codeExt, when present, carries the underlying error code, as UnityReward passes for a
        // fill that follows a timeout.
        if (!TextUtils.isEmpty(codeExt))
            bundle.putString("result_info_s", codeExt);
        bundle.putString("result_code_s", errorCode.code);
        tracker.sendEvent(context, 67246709, bundle);
        Log.d("AdEventsTracker", "logSourceFillEvent bundle = " + bundle);
    }

    public static void logSourceImpression(Context context, RewardEventRecord record, String adId) {
        TrackerRegistry.TrackListener tracker = TrackerRegistry.getListener();
        if (tracker == null) return;
        if (record == null || context == null) return;

        // Timed from the fill mark, so take is left out when the fill failed and its mark was
        // cleared.
        ActionTimer.getInstance().markWithSuffixId(record.sessionId, 67246453, record.sourceId + record.placementId);
        long take = ActionTimer.getInstance().elapsedBetweenWithSuffix(record.sessionId, 67246709, 67246453, record.sourceId + record.placementId);

        Bundle bundle = new Bundle();
        bundle.putString("session_id_s", record.sessionId);
        bundle.putString("placement_id_s", record.placementId);
        if (!TextUtils.isEmpty(record.sourceId))
            bundle.putString("source_id_s", record.sourceId);
        bundle.putInt("source_request_num_l", record.requestNum);
        bundle.putLong("source_timeout_l", record.timeout);
        bundle.putString("style_s", record.style);
        if (!TextUtils.isEmpty(adId))
            bundle.putString("ad_id_s", adId);
        if (take > 0)
            bundle.putLong("take_l", take);
        tracker.sendEvent(context, 67246453, bundle);
        Log.d("AdEventsTracker", "logSourceImpression bundle = " + bundle);
    }

    public static void logSourceClick(Context context, RewardEventRecord record, String adId) {
        TrackerRegistry.TrackListener tracker = TrackerRegistry.getListener();
        if (tracker == null) return;
        if (record == null || context == null) return;

        ActionTimer.getInstance().markWithSuffixId(record.sessionId, 67245685, record.sourceId + record.placementId);
        long take = ActionTimer.getInstance().elapsedBetweenWithSuffix(record.sessionId, 67246453, 67245685, record.sourceId + record.placementId);
        // Runs after take is computed and removes the request, fill, impression and click keys for
        // this source.
        ActionTimer.getInstance().clearSession(record.sessionId, record.sourceId + record.placementId);
        Bundle bundle = new Bundle();
        bundle.putString("session_id_s", record.sessionId);
        bundle.putString("placement_id_s", record.placementId);
        if (!TextUtils.isEmpty(record.sourceId))
            bundle.putString("source_id_s", record.sourceId);
        bundle.putInt("source_request_num_l", record.requestNum);
        bundle.putLong("source_timeout_l", record.timeout);
        bundle.putString("style_s", record.style);
        if (!TextUtils.isEmpty(adId))
            bundle.putString("ad_id_s", adId);
        if (take > 0)
            bundle.putLong("take_l", take);
        // Clicks go out through sendClickEvent instead of sendEvent.
        tracker.sendClickEvent(context, 67245685, bundle);
        Log.d("AdEventsTracker", "logSourceClick bundle = " + bundle);
    }
}
