/*
 * Holds process-wide SDK state in static fields and performs startup: init stores the application
 * context and options, runs the optional StarkSDKSub hook, then creates each listed source through
 * AdSourceFactory and calls its initSdk. Other code reads the stored options later through
 * getStarkOptions.
 */
package org.galvalor.stark.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.factory.AdSourceFactory;

public class StarkSDK {

    public static final boolean DEBUG = StarkConfig.DEBUG;
    public static final String TAG = "StarkSDK";
    private static Context mContext;
    private static StarkOptions mStarkOptions;

    public static Context getContext() {
        return mContext;
    }


    public static StarkOptions getStarkOptions() {
        return mStarkOptions;
    }

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, StarkOptions starkOptions) {
        // A null context leaves any previously stored context in place; keeping the application
        // context avoids holding an activity.
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        mStarkOptions = starkOptions;
        // Without options, neither the sub hook nor any source is initialized, and getStarkOptions
        // returns null.
        if (mStarkOptions == null) {
            return;
        }
        if (mStarkOptions.shouldStarkSDKSub() != null) {
            mStarkOptions.shouldStarkSDKSub().forStarkSDKInitHandle(mContext);
        }

        // Passes the caller's context, not the application context stored above.
        starkSourceInit(context);
    }

    private static void starkSourceInit(Context context) {
        ArrayList<CustomEventType> sourcesList = mStarkOptions.getSourcesListInit();
        if (sourcesList == null) {
            return;
        }
        for (CustomEventType eventType : sourcesList) {
            // Each source has its own try, so one that fails to create or initialize is logged in
            // debug builds and skipped while the rest still start.
            try {
                AdSourceFactory.create(eventType.mClassName).initSdk(context);
            } catch (Exception e) {
                if (StarkSDK.DEBUG) {
                    Log.i(StarkSDK.TAG, "starkSourceInit: " + e);
                }
            }
        }
    }

    @Deprecated
    public static boolean isClickExtraDataUpdateEnable() {
        return mStarkOptions != null && mStarkOptions.isClickExtraDataUpdateEnable();
    }
}
