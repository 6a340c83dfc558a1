/*
 * Gathers device, app and network facts for a DeviceRequest into a RequestConfig, reading most of
 * them only when the request's environment FlagSet has the matching bit. buildInfo calls the three
 * builders in turn, each reading the same FlagSet, and wraps their results. buildAppInfo returns
 * null when package info can't be read, and that null is passed on as is. Fields that are switched
 * off or can't be read get placeholders such as null, -1 or "N/A". The superapps_id value from the
 * manifest meta-data is cached in a static field across calls.
 */
package org.quaroro.client.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.c.a.device.AdvertisingIdConnection;
import org.shared.core.device.BatteryUtils;
import org.shared.core.device.ContextUtils;
import org.common.base.device.HexUtils;
import org.common.base.device.PackageChecker;
import org.common.android.net.NetworkTypeUtils;
import org.quaroro.client.FlagSet;
import org.quaroro.client.base.DeviceRequest;
import org.quaroro.client.base.RequestConfig;

public class DeviceInfoBuilder {

    /**
     * Cache for readSuperAppsId; an empty value means nothing was found yet, so a missing key is
     * looked up again on every call.
     */
    private static String superAppsId = "";

    public static RequestConfig buildInfo(Context context, DeviceRequest request) {
        RequestConfig.SystemInfo deviceInfo = buildDeviceInfo(context, request, null);
        RequestConfig.AppInfo appInfo = buildAppInfo(context, request, null);
        RequestConfig.ConnInfo networkInfo = buildNetworkInfo(context, request, null);
        return new RequestConfig(deviceInfo, appInfo, networkInfo);
    }

    private static String readSuperAppsId(Context context) {
        // Reads the manifest meta-data only while the cache is empty; a lookup failure or a
        // missing key leaves it empty, and the empty string is returned.
        if (TextUtils.isEmpty(superAppsId)) {
            Bundle bundle = null;
            try{
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    bundle = ai.metaData;
                }
                if (bundle != null) {
                    superAppsId = bundle.getString("superapps_id", "");
                }
            } catch (Exception e) {

            }
        }
        return superAppsId;
    }

    private static RequestConfig.AppInfo buildAppInfo(Context context, DeviceRequest request, Properties options) {
        FlagSet config = request.getEnvironment();
        String net = request.getNetworkType(context);
        String sim = request.getSimInfo(context);
        String appId = request.getAppId();
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Without package info there are no install times, so the whole AppInfo is null.
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {

        }

        if(pi == null){
            return null;
        }
        int versionCode = pi.versionCode;
        String apiKey = request.getKey();

        String apiSecret = null;
        // Each optional field stays null unless its flag bit is set: 0x0200 adds the secret key
        // encoded by HexUtils, and 0x0400 adds the installer package name.
        if (config.hasFlag(0x0200)) {
            byte[] data = request.getSecretKey();
            apiSecret = HexUtils.encode(data);
        }
        String installerPkgName = null;
        if (config.hasFlag(0x0400)) {
            installerPkgName = pm.getInstallerPackageName(packageName);
        }
        // Bit 0 marks a system app and bit 1 a granted INSTALL_PACKAGES permission, so a system
        // app holding it gives 0x0003; with flag 0x0800 clear the value stays 0.
        short flagAppStatus = 0x0000;
        if (config.hasFlag(0x0800)) {
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                flagAppStatus |= 1 << 0;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.INSTALL_PACKAGES) ==
                    PackageManager.PERMISSION_GRANTED) {
                flagAppStatus |= 1 << 1;
            }
        }

        List<String> tags = request.getHosts(context);

        String simOperator = request.getOperator(context);

        String appsId = null;
        // Flag 0x4000 adds the cached superapps_id, which is the empty string when the manifest
        // sets none.
        if (config.hasFlag(0x4000)) {
            appsId = readSuperAppsId(context);
        }

        String factoryId = request.getDeviceId();
        return new RequestConfig.AppInfo(
                net, sim, appId, packageName, PackageChecker.getFlags(context), apiKey, apiSecret, installerPkgName,
                pi.firstInstallTime, pi.lastUpdateTime, flagAppStatus, tags, simOperator, appsId, factoryId);
    }


    private static RequestConfig.SystemInfo buildDeviceInfo(Context context, DeviceRequest request, Properties options) {
        FlagSet config = request.getEnvironment();
        String androidId = null;
        String gpId = null;

        // Flag 0x0002 adds the id from DeviceUtils.getAndroidId, which may itself be null.
        if (config.hasFlag(0x0002)) {
            androidId = DeviceUtils.getAndroidId(context);
        }

        // Flag 0x020000 copies a static field, so the value is whatever that field holds at the
        // moment of this call.
        if (config.hasFlag(0x020000)) {
            gpId = AdvertisingIdConnection.sAdvertisingId;
        }

        // the returned sticky battery intent is not used
        context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The battery level is never read in this method and is sent as -1; only the charging
        // state is filled in, under flag 0x00040000.
        int batteryLevel = -1;
        boolean isCharging = false;

        String loc = request.getTag();
        // An empty request tag falls back to the default locale's string form, such as en_US.
        if (TextUtils.isEmpty(loc)) {
            loc = Locale.getDefault().toString();
        }

        String channel = request.getBrand();
        long now = System.currentTimeMillis();
        int sign = -1;
        int absDelta = -1;
        Calendar cal = Calendar.getInstance();
        // Offset of the local zone from UTC in minutes at the current instant, daylight saving
        // included; for example, UTC+05:30 gives 19800000 / 1000 / 60 = 330.
        short deltaTimeZone = (short) (cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 1000 / 60);

        int apiLevel = -1;
        String releaseVersion = null;
        if (config.hasFlag(0x1000)) {
            apiLevel = Build.VERSION.SDK_INT;
        }
        if (config.hasFlag(0x2000)) {
            releaseVersion = Build.VERSION.RELEASE;
        }
        if (config.hasFlag(0x00040000)) {
            isCharging = BatteryUtils.isCharging(context);
        }

        long t = -1L;
        // Flag 0x0040 adds the milliseconds since boot; otherwise the value is -1.
        if (config.hasFlag(0x0040)) {
            t = SystemClock.elapsedRealtime();
        }

        PackageManager pm = context.getPackageManager();
        // The Play Store and Play services version names are read under flags 0x0080 and 0x0100; a
        // missing package or any error leaves "N/A".
        String playVersionInfo = "N/A";
        if (config.hasFlag(0x0080)) {
            try {
                playVersionInfo = pm.getPackageInfo("com.android.vending", 0).versionName;
            } catch (Throwable e) {
            }
        }

        String gmsVersion = "N/A";
        if (config.hasFlag(0x0100)) {
            try {
                gmsVersion = pm.getPackageInfo("com.google.android.gms", 0).versionName;
            } catch (Throwable e) {
            }
        }
        return new RequestConfig.SystemInfo(
                context, androidId, gpId, false,
                (byte) batteryLevel, (byte) -1,
                null, loc, channel,
                now, deltaTimeZone, sign, absDelta,
                apiLevel, releaseVersion, isCharging, false, t, playVersionInfo, gmsVersion);
    }


    private static RequestConfig.ConnInfo buildNetworkInfo(Context context, DeviceRequest request, Properties options) {
        FlagSet fc = request.getEnvironment();
        // The request may supply this value. Only when it returns null is the active network's
        // type name read, and only if ACCESS_NETWORK_STATE is granted, so netType can stay null.
        String netType = request.getLocalIp();
        if (netType == null) {
            try {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    NetworkInfo n = conn.getActiveNetworkInfo();
                    if (n != null) {
                        netType = n.getTypeName();
                    }
                }
            } catch (Exception e) {

            }
        }

        boolean isVpnActive = false;
        if (fc.hasFlag(0x0004)) {
            // netType is passed as the interface name, which isVpnActive consults only below API
            // 21.
            isVpnActive = isVpnActive(context, netType);
        }
        boolean isProxyActive = false;
        if (fc.hasFlag(0x0008)) {
            // A proxy counts as active when the system default proxy host is non-empty.
            isProxyActive = !TextUtils.isEmpty(Proxy.getDefaultHost());

        }
        int ip = -1;
        if (fc.hasFlag(0x0010)) {
            // A request value of 0 means none was given, so NetworkTypeUtils supplies it; without
            // flag 0x0010 the field is -1.
            int local = request.getIpFlag();
            if (local == 0) {
                local = NetworkTypeUtils.getIpFlag(context);
            }
            ip = local;
        }
        return new RequestConfig.ConnInfo(null, isVpnActive, isProxyActive, ip);
    }

    /**
     * Looks for a VPN transport using a different check for each range of API levels; with no
     * usable network the result is false.
     */
    private static boolean isVpnActive(Context context, String interfaceName) {
        ConnectivityManager cm = (ConnectivityManager) ContextUtils.getSystemService(context, Context.CONNECTIVITY_SERVICE);
        boolean containsVPN = false;
        // From API 23 only the active network's capabilities are checked.
        if (Build.VERSION.SDK_INT >= 23) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                containsVPN = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and 22 the connected networks from getAllNetworks are checked for a VPN
            // transport.
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo == null || !networkInfo.isConnected()) continue;

                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        containsVPN = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    }
                }
            }
        } else {
            // Before API 21 the only signal is an interface name starting with "tun"; a null or
            // empty name gives false.
            if (!TextUtils.isEmpty(interfaceName)) {
                containsVPN = interfaceName.startsWith("tun");
            }
        }

        return containsVPN;
    }


}
