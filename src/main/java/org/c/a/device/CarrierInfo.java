/*
 * Reads mobile operator codes, MCC followed by MNC, from TelephonyManager and decides from them
 * whether the SIM or network is Chinese. getOperator prefers the network operator and falls back
 * to the SIM operator. isChinaNetwork falls back again, to the default locale, when neither yields
 * a usable code. Lookup errors give an empty string rather than an exception.
 */
package org.c.a.device;

import org.shared.core.device.ContextUtils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CarrierInfo {
    /**
     * 获取SimOperatorCode.
     */
    public static String getSimOperatorCode(Context context) {
        return getSimOperator(context);
    }


    /**
     * 返回SIM卡Operator的MCC+MNC
     *
     * @return 出错时返回空字符串
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telManager = (TelephonyManager) ContextUtils.getSystemService(context, Context.TELEPHONY_SERVICE);
        try {
            // A null TelephonyManager makes this throw, which is caught, so the result is "".
            return telManager.getSimOperator();
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager telManager = (TelephonyManager) ContextUtils.getSystemService(context, Context.TELEPHONY_SERVICE);
        try {
            return telManager.getNetworkOperator();
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * 判断当前是否使用的是 CDMA手机
     */
    private static boolean isCdmaPhone(Context context) {
        TelephonyManager tm = (TelephonyManager)
                ContextUtils.getSystemService(context, Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // A null TelephonyManager counts as not CDMA.
            return TelephonyManager.PHONE_TYPE_CDMA == tm.getPhoneType();
        }
        return false;
    }

    /**
     * 返回当前网络Operator的MCC+MNC，为空或CDMA手机时返回SIM卡的
     */
    public static String getOperator(Context context) {
        String oper = getNetworkOperator(context);
        // For example, a network operator of "" or a CDMA phone makes the SIM operator code the
        // result instead.
        if (isEmptyOperator(oper) || isCdmaPhone(context)) {
            oper = getSimOperator(context);
        }
        return oper;
    }

    public static boolean isEmptyOperator(String operator) {
        boolean result;
        if (operator == null) {
            return true;
        }
        // Any text containing "null", in any letter case, counts as empty, as does "".
        result = operator.equals("") || operator.toLowerCase(Locale.US).contains("null");
        return result;
    }

    /**
     * sim是否来自中国
     */
    public static boolean isChinaSim(Context context) {
        String oper = getSimOperator(context);
        if (isEmptyOperator(oper)) {
            return false;
        }
        // Mobile country code 460 is China, so "46001" gives true.
        return oper.startsWith("460");
    }

    /**
     * 网络是否来自中国
     */
    public static boolean isChinaNetwork(Context context) {
        String oper = getOperator(context);
        if (!isEmptyOperator(oper)) {
            return oper.startsWith("460");
        } else {
            // With no usable operator from network or SIM, the decision rests on the device's
            // default locale alone.
            return isChinaLocale();
        }
    }


    /**
     * 判断当前的地区是不是中国地区
     */
    public static boolean isChinaLocale() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return false;
        } else {
            String country = locale.getCountry().toUpperCase();
            // Both two-letter and three-letter country forms are accepted; a locale without a
            // country gives "" and so false.
            return "CN".equals(country) || "CHN".equals(country);
        }
    }
}
