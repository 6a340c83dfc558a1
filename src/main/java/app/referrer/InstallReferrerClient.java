/*
 * Queries an install-referrer client once for each start call that passes its checks, and reports
 * the outcome as an event. start checks a persisted attempt counter and the install-referrer bind
 * permission, then connects with this object as the callback. On response code 0, the value
 * returned by the client becomes the response; for any code, a report is sent, with an empty
 * referrer and zero times when there is no response. The last non-null response is kept in a
 * static field.
 */
package app.referrer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import e.a.d_2;

import org.c.a.device.PermissionUtils;
import org.welmero.event.EventBundles;
import org.welmero.event.EventReporter;
import org.welmero.extention.PrefStore;

/**
 * 主动拉取 Install Referrer 的简易客户端
 */
public class InstallReferrerClient implements e.a.c_2 {

    private e.a.a_2 client;
    /**
     * Static, so it is shared by all instances and outlives them; it is set only when a response
     * was obtained.
     */
    private static d_2 lastReferrer;

    protected void connect(Context context) {
        client = e.a.a_2.a(context).a();
        try {
            // Exceptions while connecting are swallowed, so start never throws from this step.
            client.a(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int responseCode) {
        d_2 response = null;
        // Only code 0 obtains a response, and any other code reports without one; a
        // RemoteException leaves the response null, but the report is still sent.
        switch (responseCode) {
            case 0:
                try {
                    response = client.b();
                    client.a();
                } catch (RemoteException ignored) {
                }
                break;
            default:
                break;
        }
        reportResult(responseCode, response);
    }

    private void reportResult(int responseCode, @Nullable d_2 response) {
        String referrer = "";
        long referrerClickTime = 0;
        long appInstallTime = 0;
        if (response != null) {
            referrer = response.a();
            referrerClickTime = response.b();
            appInstallTime = response.c();
            lastReferrer = response;
        }
        Bundle bundle = EventBundles.referrerInstallBundle(
                responseCode, referrer, referrerClickTime, appInstallTime);
        EventReporter.sendEvent(67285621, bundle, false);
    }

    // 最多尝试三次，且需要 Install Referrer 服务权限
    private static boolean shouldConnect(@NonNull Context context){
        // The counter is written before the check and stops growing at 3: reads of 0 and 1 become
        // 1 and 2 and go on, a read of 2 becomes 3 and refuses, and later calls refuse without
        // writing.
        long times = PrefStore.getLong4(context, "sp_key_intall_referrer_count", 0L);
        if (times <= 2L) {
            times += 1L;
            PrefStore.setLong(context, "sp_key_intall_referrer_count", times);
        }
        if (times > 2L) {
            return false;
        }
        boolean granted;
        try {
            // Ensures e.a.a_2 can be loaded; if it cannot, or if the permission check throws, no
            // connection is made.
            Class.forName("e.a.a_2");
            granted = PermissionUtils.checkPermission(context,
                    "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE")
                    == PackageManager.PERMISSION_GRANTED;
        } catch (ClassNotFoundException ignored) {
            return false;
        } catch (Throwable ignored){
            return false;
        }
        return granted;
    }

    public static void start(Context context){
        if (shouldConnect(context)) {
            // Each call uses a new instance holding its own client, which the callback then uses.
            new InstallReferrerClient().connect(context);
        }
    }

    public static d_2 getLastReferrer() {
        return lastReferrer;
    }

}
