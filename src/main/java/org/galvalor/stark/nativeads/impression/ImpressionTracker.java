package org.galvalor.stark.nativeads.impression;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.galvalor.stark.nativeads.StaticNativeAd;

/**
 * Watches ad views and calls the ad's recordImpression(view) once, when one of its views has been
 * at least half on screen for a second.
 */
public class ImpressionTracker {

    static final int MIN_VISIBLE_PERCENT = 50;
    static final long MIN_VISIBLE_MILLIS = 1000L;
    static final long CHECK_INTERVAL_MILLIS = 100L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<View, StaticNativeAd> mViews = new WeakHashMap<View, StaticNativeAd>();
    private final Map<View, Long> mVisibleSince = new WeakHashMap<View, Long>();
    private final Rect mRect = new Rect();
    private boolean mScheduled;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            mScheduled = false;
            check();
        }
    };

    /**
     * The root view may be null; views are checked one by one.
     */
    public ImpressionTracker(@Nullable View rootView) {
    }

    public void addView(View view, StaticNativeAd ad) {
        if (view == null || ad == null) {
            return;
        }
        mViews.put(view, ad);
        mVisibleSince.remove(view);
        schedule();
    }

    /**
     * Stops watching every view; views can be added again afterwards.
     */
    public void clear() {
        mViews.clear();
        mVisibleSince.clear();
        mHandler.removeCallbacks(mCheck);
        mScheduled = false;
    }

    public void destroy() {
        clear();
    }

    private void schedule() {
        if (!mScheduled && !mViews.isEmpty()) {
            mScheduled = true;
            mHandler.postDelayed(mCheck, CHECK_INTERVAL_MILLIS);
        }
    }

    private void check() {
        long now = SystemClock.uptimeMillis();
        for (View view : new ArrayList<View>(mViews.keySet())) {
            StaticNativeAd ad = mViews.get(view);
            if (ad == null) {
                continue;
            }
            if (!isVisible(view)) {
                mVisibleSince.remove(view);
                continue;
            }
            Long since = mVisibleSince.get(view);
            if (since == null) {
                mVisibleSince.put(view, now);
            } else if (now - since >= MIN_VISIBLE_MILLIS) {
                forget(ad);
                ad.recordImpression(view);
            }
        }
        schedule();
    }

    /**
     * An ad's impression counts once, whichever of its views showed it.
     */
    private void forget(StaticNativeAd ad) {
        Iterator<Map.Entry<View, StaticNativeAd>> it = mViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<View, StaticNativeAd> entry = it.next();
            if (entry.getValue() == ad) {
                mVisibleSince.remove(entry.getKey());
                it.remove();
            }
        }
    }

    private boolean isVisible(View view) {
        if (!view.isShown() || view.getWindowToken() == null) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0 || !view.getGlobalVisibleRect(mRect)) {
            return false;
        }
        long visible = (long) mRect.width() * mRect.height();
        return visible * 100 >= MIN_VISIBLE_PERCENT * area;
    }
}
