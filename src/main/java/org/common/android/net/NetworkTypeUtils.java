package org.common.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the device: whether a network is up, its type and the "ip flag" (bit 0 an IPv4
 * address, bit 1 an IPv6 address).
 */
public class NetworkTypeUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return the active network's ConnectivityManager type, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static byte getNetworkType(Context context, InetAddress address) {
        if (address instanceof Inet6Address) return 2;
        if (address instanceof Inet4Address) return 1;
        return 0;
    }

    public static int getIpFlag(Context context) {
        int flag = 0;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    flag |= getNetworkType(context, address);
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return flag;
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
