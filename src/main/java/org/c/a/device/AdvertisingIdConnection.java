/*
 * Obtains the Google Play services advertising ID and limit-ad-tracking flag and stores them in
 * process-wide static fields. loadAdvertisingId first tries AdvertisingIdFetcher, which calls the
 * client library through reflection. When that fails or yields an empty ID, it binds to the
 * advertising ID service instead. onServiceConnected then reads both values with raw Binder
 * transactions and unbinds. Because the fields are static and shared by every instance, a stored
 * non-empty ID makes later loads return at once.
 */
package org.c.a.device;

import org.common.base.device.PackageChecker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

/**
 * 获取gms广告id
 */
public class AdvertisingIdConnection implements ServiceConnection {
    final Context context;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null, requestId
     * returns null and requestLimitAdTracking returns false.
     */
    volatile IBinder service;
    /**
     * Any non-empty value short-circuits loadAdvertisingId, including the placeholders "Error" and
     * "N/A" written by bindAdService, so those are not retried either.
     */
    public static String sAdvertisingId;
    public static boolean sLimitAdTracking;

    public AdvertisingIdConnection(Context context) {
        this.context = context;
    }

    /**
     * 先通过gms客户端反射获取广告id，失败或为空时绑定gms广告id服务获取
     */
    public void loadAdvertisingId() {
        if (!TextUtils.isEmpty(sAdvertisingId)) {
            return;
        }

        AdvertisingIdFetcher fetcher = new AdvertisingIdFetcher();
        if (fetcher.fetch(context)) {
            sAdvertisingId = fetcher.advertisingId;
            sLimitAdTracking = fetcher.limitAdTracking;

            // The fetcher succeeded but produced no ID; the limit flag it read is kept, and the ID
            // is requested again from the service.
            if (TextUtils.isEmpty(sAdvertisingId)) {
                bindAdService();
            }
        } else {
            bindAdService();
        }
    }

    /**
     * Reads the enabled flag from ApplicationInfo; any exception, such as the package not being
     * installed, yields false.
     */
    private boolean isPackageEnabled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean rtn;
        try {
            rtn = packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (Exception ex) {
            rtn = false;
        }
        return rtn;
    }

    /**
     * 绑定gms广告id服务
     */
    private void bindAdService() {
        //判定设备是否有market
        if (PackageChecker.isPackageInstalled(context, "com.android.vending")
                && isPackageEnabled(context, "com.google.android.gms")) {

            // Reached only when the Play Store package is installed and the services package is
            // enabled; otherwise the ID becomes "N/A".
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            try {
                // Binding is asynchronous, so the ID is not available when loadAdvertisingId
                // returns; it arrives later through onServiceConnected.
                context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);

            } catch (Exception e) {
                sAdvertisingId = "Error";
            }
        } else {
            sAdvertisingId = "N/A";
        }
    }

    private void unbindAdService() {
        try {
            context.getApplicationContext().unbindService(this);
        } catch (Exception e) {
            // ignore
        }
    }

    String requestId() {
        if (service != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                // The request carries only the interface token and uses transaction code 1.
                // readException rethrows a remote failure, which is caught, so the method returns
                // null.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                service.transact(1, data, reply, 0);

                reply.readException();
                return reply.readString();
            } catch (Exception ignored) {
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return null;
    }

    boolean requestLimitAdTracking() {
        if (service != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

                data.writeInt(1);
                service.transact(2, data, reply, 0);
                reply.readException();
                // A non-zero reply int means tracking is limited; any failure falls through to
                // false.
                return reply.readInt() != 0;
            } catch (Exception ignored) {
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Must be stored before the two requests, because both return defaults while service is
        // null.
        this.service = service;

        sAdvertisingId = requestId();
        //限制广告跟踪
        sLimitAdTracking = requestLimitAdTracking();
        // Unbinding right after the two reads keeps the connection open only for them.
        unbindAdService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
