/*
 * Crash reporting settings built on org.hera.crash.CrashConfig. getDeviceId and getInstallId read
 * DeviceInfo on each call rather than returning the constructor arguments. Crash events go through
 * CrashEventBridge into analytics. On each call, getHost takes the report host from a compressed
 * data file when one can be read, and otherwise from a built-in host pattern.
 */
package com.sylatec;

import android.app.Application;
import android.text.TextUtils;

import java.nio.ByteBuffer;

/**
 * app运行时的错误，由云端上传错误堆栈
 */
class CrashConfig extends org.hera.crash.CrashConfig {

    final AppApplication application;

    CrashConfig(AppApplication application, Application app, String deviceId, String installId,
                int percent) {
        super(app, deviceId, installId, percent);
        this.application = application;
    }

    // 上报的host
    @Override
    public String getHost() {
        // The file holds a BufferTable whose string field is a host pattern and whose int field is
        // passed with that pattern to RandomHelper.formatWithRandom.
        ByteBuffer byteBuffer = org.bridevo.datacache.CompressedDataLoader.
                readCompressed(org.uma.ApplicationContextHolder.getContext(), "c_f.p2");
        if (byteBuffer != null) {
            BufferTable table = BufferTable.fromBuffer(byteBuffer);
            String hostFormat = table.getStringField();
            if (!TextUtils.isEmpty(hostFormat)) {
                return org.welmero.config2.RandomHelper.formatWithRandom(hostFormat, table.getIntField());
            }
            // Reached when the pattern is null or empty, so the caller gets that value rather than
            // the built-in host.
            return hostFormat;
        }
        //文件读取失败, 使用内置host
        String hostFormat = "c%d.appvendor.example";
        return org.welmero.config2.RandomHelper.formatWithRandom(hostFormat, 2);
    }

    // device id
    @Override
    public String getDeviceId() {
        return org.bridevo.prefs.DeviceInfo.getDeviceId(org.uma.ApplicationContextHolder.getContext());
    }

    // install id
    @Override
    public String getInstallId() {
        return org.bridevo.prefs.DeviceInfo.getInstallId(org.uma.ApplicationContextHolder.getContext());
    }

    @Override
    protected org.hera.crash.EventLogger createEventLogger() {
        return new CrashEventBridge(this);
    }
}
