/*
 * Holds the process-wide personalized-ad flag in a static field backed by shared preferences, and
 * fans changes out to registered listeners. init must run first: it loads the stored value,
 * defaulting to false, creates the listener list and starts the consent receiver, whose broadcasts
 * come back through setPersonalizedAdEnable. destroy undoes init's receiver and listeners but
 * keeps the cached flag.
 */
package org.galvalor.stark.support.adbase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.bridevo.prefs.PrefsValues;

public class StarkAdSupport {

    private static final String TAG = "StarkAdSupport";

    private static boolean bIsPersonalizedAdEnable;
    private static GdprHelper sGdprConfig;

    /**
     * Null until init runs, so registering a listener before init silently does nothing.
     */
    private static List<IPersonalizedAdChangedListener> mPersonalizedAdListenerList;

    public static void init(Context context) {
        if (mPersonalizedAdListenerList == null) {
            mPersonalizedAdListenerList = new ArrayList<IPersonalizedAdChangedListener>();
        }
        bIsPersonalizedAdEnable = PrefsValues.getBoolean(context, StarkAdSupportConfig.SHARPEF_NAME,
                StarkAdSupportConfig.SHARPEF_PERSONALIZED_KEY, false);
        sGdprConfig = new GdprHelper(context);
        sGdprConfig.registerGDPR();
    }

    /**
     * Returns the cached value, which stays false until init loads it or a setter runs.
     */
    public static boolean isPersonalizedAdEnable() {
        return bIsPersonalizedAdEnable;
    }

    public static void setPersonalizedAdEnable(Context context, boolean isEnable) {
        // The field and the preference are written before listeners run, so a listener that calls
        // isPersonalizedAdEnable already sees the new value.
        bIsPersonalizedAdEnable = isEnable;
        PrefsValues.putBoolean(context, StarkAdSupportConfig.SHARPEF_NAME,
                StarkAdSupportConfig.SHARPEF_PERSONALIZED_KEY, isEnable);
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty()) {
            int size =  mPersonalizedAdListenerList.size();
            IPersonalizedAdChangedListener l;
            // Listeners run synchronously on the caller's thread in registration order; null
            // entries are skipped.
            for (int i = 0; i < size; i++) {
                l = mPersonalizedAdListenerList.get(i);
                if (l != null) {
                    l.updatePersonalizedAdStatus(isEnable);
                }
            }
        }

    }

    public static void registerPersonalizedAdReceiver(IPersonalizedAdChangedListener iPersonalizedAdChangedListener) {
        // The contains check uses equals, so the same listener added twice is stored and notified
        // only once.
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.contains(iPersonalizedAdChangedListener)) {
            mPersonalizedAdListenerList.add(iPersonalizedAdChangedListener);
        }
    }

    public static void unRegisterPersonalizedAdReceiver(IPersonalizedAdChangedListener iPersonalizedAdChangedListener) {
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty() && mPersonalizedAdListenerList.contains(iPersonalizedAdChangedListener)) {
            mPersonalizedAdListenerList.remove(iPersonalizedAdChangedListener);
        }
    }

    public static void clearAllReceiver() {
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty()) {
            mPersonalizedAdListenerList.clear();
        }
    }

    public static void destroy() {
        if (sGdprConfig != null) {
            sGdprConfig.unregisterGDPR();
        }
        // The cached flag and the stored preference survive destroy, so a later init reloads the
        // same value.
        clearAllReceiver();
    }

    public interface IPersonalizedAdChangedListener {
        void updatePersonalizedAdStatus(boolean isEnable);
    }
}
