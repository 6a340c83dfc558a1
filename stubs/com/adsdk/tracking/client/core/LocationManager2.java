// Stand-in for the measurement SDK's location fetcher (outside code): one location fix at a time, given up after 30 s.
package com.adsdk.tracking.client.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

final class LocationManager2 implements LocationListener {
    private static final long FETCH_TIMEOUT = 30000L;
    private static final long FETCH_INTERVAL = 600000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new LocationFetchTimeoutTask(this);
    volatile Location location;
    private boolean fetching;

    /** The wait between fixes is over: asks for a fix, when the app may read the coarse location. */
    void fetchTimerCompleted() {
        Context context = VideoTrackerCreator.getContext();
        if (fetching || context == null || context.checkCallingOrSelfPermission(
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        fetching = true;
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        handler.postDelayed(timeoutTask, FETCH_TIMEOUT);
    }

    /** Ends the fetch, timed out or not, and waits for the next one. */
    void fetchTimedOut(boolean timedOut) {
        handler.removeCallbacks(timeoutTask);
        Context context = VideoTrackerCreator.getContext();
        if (fetching && context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
        fetching = false;
        if (timedOut) {
            TrackerUtil.logIdMessage(3, "LocationManager", this, "No location fix in time");
        }
        handler.postDelayed(new LocationFetchTimerTask(this), FETCH_INTERVAL);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        fetchTimedOut(false);
    }
}
