/*
 * Two static lookups read Android system services for the caller's context: the SIM's operator
 * code is mapped to an OperatorType, and the active network is reduced to an int state code. Both
 * fall back when the service or its answer is missing, returning UNKNOWN or 0 instead of failing.
 */
package com.zenberix.livecore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {

    /**
     * UNKNOWN covers a missing telephony service, a null operator string and any code not listed
     * in the switch.
     */
    public enum OperatorType {
        MOBILE, UNICOM, TELECOM, UNKNOWN
    }

    /**
     * The mobile operator from the SIM's MCC+MNC.
     */
    public static OperatorType getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager and a null operator string both end in UNKNOWN; an empty
        // string reaches the switch and falls to default.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) return OperatorType.UNKNOWN;
        // Codes match only as exact strings, so a code with extra or missing digits falls to
        // UNKNOWN.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return OperatorType.MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return OperatorType.UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return OperatorType.TELECOM;
            default:
                return OperatorType.UNKNOWN;
        }
    }

    /**
     * 0 no network, 1 wifi, 2 mobile, 3 other.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Network info that exists but is not connected still counts as no network, so the result
        // is 0.
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
        // Any other connected transport, such as TYPE_ETHERNET or TYPE_VPN, gives 3.
        return 3;
    }
}
