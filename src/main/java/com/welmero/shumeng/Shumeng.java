package com.welmero.shumeng;

import android.content.Context;

import org.pelrivel.ShumengDelegate;
import org.talmetec.bridge.ShuzilmTracker;

/**
 * The app's ShumengDelegate, created by name by PelriVel. ShuzilmTracker drops data set before it starts, so the id
 * is kept until go starts the tracker with it and a session for the device.
 */
public class Shumeng extends ShumengDelegate {
    private String id;

    @Override
    public void setData(String key, String value) {
        if ("id".equals(key)) {
            id = value;
        }
    }

    @Override
    public void go(Context context, String deviceId, String userIp) {
        ShuzilmTracker.start2(context, id, deviceId);
    }
}
