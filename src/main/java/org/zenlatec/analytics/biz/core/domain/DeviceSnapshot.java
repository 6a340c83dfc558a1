package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.DeviceInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's details when a device report was asked for. It stays in the process, so it is not
 * written to a parcel.
 */
public class DeviceSnapshot implements Parcelable {
    private final Map<String, String> fields;
    private final long time;

    private DeviceSnapshot(Map<String, String> fields, long time) {
        this.fields = fields;
        this.time = time;
    }

    public static DeviceSnapshot create(DeviceInfoProvider provider) {
        return new DeviceSnapshot(new HashMap<String, String>(provider.collect()), System.currentTimeMillis());
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
