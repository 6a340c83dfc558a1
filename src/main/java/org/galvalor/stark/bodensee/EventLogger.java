/*
 * Stamps the start times that the loader and fill reports later measure from, and sends free-form
 * named events built into a Bundle. Every entry point returns early until StarkEventsReporter has
 * a reporter installed. reportLoaderParams and reportAdEvent only record a start time in
 * EventTimer through AdLoaderEvent.reportParams and AdFillEvent.reportFill. Their context argument
 * is only checked for null and is not used further.
 */
package org.galvalor.stark.bodensee;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.galvalor.stark.bodensee.report.AdFillEvent;
import org.galvalor.stark.bodensee.report.AdLoaderEvent;
import org.galvalor.stark.common.StarkSDK;
import org.galvalor.stark.nativeads.AdLoaderParameters;
import org.galvalor.stark.nativeads.AdRequestParameters;

public class EventLogger {





    /**
     * Stamps stage 50476405 for lp's session id; AdLoaderEvent.withParams later measures from this
     * stamp.
     */
    public static void reportLoaderParams(Context applicationContext, AdLoaderParameters lp) {
        if (!StarkEventsReporter.hasInitReporter() || lp == null || applicationContext == null) return;
        AdLoaderEvent.reportParams(lp);
    }

    /**
     * Stamps stage 50475125 under the suffix sourceId+placementId; AdFillEvent.withFillInfo
     * measures take_l from it.
     */
    public static void reportAdEvent(Context applicationContext, AdRequestParameters rp, String sourceId) {
        if (!StarkEventsReporter.hasInitReporter() || rp == null || applicationContext == null) return;
        AdFillEvent.reportFill(rp,sourceId);
    }
    /**
     * The extra values map by position onto fixed keys: index 0 is action_s, through index 6
     * flag_s. Indexes past 6 get an empty key and are skipped. For example,
     * reportEvent("s1","click","tap","btn") sends session_id_s=s1, name_s=click, action_s=tap and
     * type_s=btn. A null or empty value is stored as "".
     */
    public static void reportEvent(String sessionId,String eventName,String... extra){
        if(!StarkEventsReporter.hasInitReporter()||StarkSDK.getContext()==null)return;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("session_id_s", sessionId);
            bundle.putString("name_s", eventName);
            for (int i = 0; i < extra.length; i++) {
                String key = "";
                switch (i) {
                    case 0:
                        key = "action_s";
                        break;
                    case 1:
                        key = "type_s";
                        break;
                    case 2:
                        key = "text_s";
                        break;
                    case 3:
                        key = "from_source_s";
                        break;
                    case 4:
                        key = "to_destination_s";
                        break;
                    case 5:
                        key = "result_code_s";
                        break;
                    case 6:
                        key = "flag_s";
                        break;
                }
                if (!TextUtils.isEmpty(key)){
                    String  value =extra[i];
                    if(TextUtils.isEmpty(value))value="";
                    bundle.putString(key,value);
                }
            }

            // The normal path and the exception path both send under event id 67288181.
            StarkEventsReporter.logEvent(StarkSDK.getContext(), 67288181, bundle);
        }catch (Exception e){
            // An exception while building or sending becomes a replacement event named
            // "exception", with the same session id and the exception message in text_s.
            Bundle bundle = new Bundle();
            bundle.putString("name_s","exception");
            bundle.putString("session_id_s", sessionId);
            bundle.putString("text_s", e.getMessage());
            StarkEventsReporter.logEvent(StarkSDK.getContext(), 67288181, bundle);
        }
    }

}
