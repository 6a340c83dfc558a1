/*
 * Builds the unit-level loader report (event id 67246965) from AdLoaderParameters and its
 * NativeAdOptions. reportParams stamps stage 50476405 when loading starts. withParams stamps
 * 67246965, measures the loader time, and clears both stamps. These stages carry no suffix, so
 * each session has a single loader timing.
 */
package org.galvalor.stark.bodensee.report;

import android.text.TextUtils;

import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.nativeads.AdLoaderParameters;
import org.galvalor.stark.nativeads.NativeAdOptions;
import org.galvalor.stark.nativeads.NativeErrorCode;

public class AdLoaderEvent extends BaseReporterEvent {

    public AdLoaderEvent() {
        super(67246965);
    }

    public static void reportParams(AdLoaderParameters lp) {
        if(lp==null||TextUtils.isEmpty(lp.getSessionId()))return;
        EventTimer.getInstance().markTime(lp.getSessionId(), 50476405);
    }

    /**
     * lp.getNativeAdOptions() must return non-null, because its values are read directly. Boolean
     * options are stored as 1 or 0.
     */
    public AdLoaderEvent withParams(AdLoaderParameters lp) {
        if (lp == null) return this;
        NativeAdOptions options = lp.getNativeAdOptions();
        String unitId = lp.getUnitId();
        int type = options.isParallelRequest() ? 1 : 0;
        long best = options.getBestWaitingTime();
        int icon = options.shouldPrepareIcon() ? 1 : 0;
        int banner = options.shouldPrepareBanner() ? 1 : 0;
        String sessionId = lp.getSessionId();

        bundle.putString("session_id_s", sessionId);
        bundle.putString("unit_id_s", unitId);
        bundle.putInt("unit_request_type_l", type);
        bundle.putLong("unit_best_waiting_l", best);
        bundle.putInt("unit_prepare_icon_l", icon);
        bundle.putInt("unit_prepare_banner_l", banner);
        recordTiming(sessionId);
        return this;
    }

    /**
     * A start at 5000 and an end at 5400 give take_l 400. Both stamps are then cleared, so a
     * second withParams in the same session adds no take_l.
     */
    private void recordTiming(String sessionId) {
        if(TextUtils.isEmpty(sessionId))return;
        //计算 loader的耗时
        EventTimer.getInstance().markTime(sessionId, 67246965);

        long take = EventTimer.getInstance().elapsedTime(sessionId, 50476405, 67246965);

        EventTimer.getInstance().clearTime(sessionId, 67246965);
        EventTimer.getInstance().clearTime(sessionId, 50476405);

        if (take > 0)
            bundle.putLong("take_l", take);
    }

    /**
     *
     * @param num 请求的广告数量
     */
    public AdLoaderEvent withRequestNum(int num) {
        bundle.putInt("unit_request_num_l", num);
        return this;
    }

    //fill 是指 填充的数量
    public AdLoaderEvent withFillCount(int num) {
        bundle.putInt("fill_count_l", num);
        return this;
    }

    /**
     * A null error code is stored as an empty result_code_s.
     */
    public AdLoaderEvent withResultCode(NativeErrorCode errorCode){
        bundle.putString("result_code_s",errorCode==null?"":errorCode.code);
        return this;
    }


    @Override
    protected void prepare() {
    }
}
