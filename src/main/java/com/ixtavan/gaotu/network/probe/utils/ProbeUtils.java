/*
 * Gathers device network facts for the probes: local DNS server addresses, the first non-loopback
 * local IP, and basic app and device info. The DNS lookup picks its source by API level. Below
 * Android O it reads the net.dns1 to net.dns4 system properties by reflection. Otherwise it asks
 * ConnectivityManager, which needs AppRuntime.init to have run. The DNS helpers return null
 * instead of throwing, and DEBUG only decides whether their caught stack traces print.
 */
package com.ixtavan.gaotu.network.probe.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.ixtavan.gaotu.network.probe.AppRuntime;
import com.ixtavan.gaotu.network.probe.bean.AppBasicInfo;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ProbeUtils {

    /**
     * Public and mutable; when true, exceptions swallowed in the DNS lookups are printed.
     */
    public static boolean DEBUG = false;

    public static AppBasicInfo getAppBasicInfo(Context context) {
        AppBasicInfo info = new AppBasicInfo();
        info.setAppName(ConnectManager.getAppName(context));
        info.setAppVersion(ConnectManager.getVersionName());
        info.setDeviceModel(ConnectManager.getDeviceModel());
        info.setOsVersion(ConnectManager.getOsVersion());
        return info;
    }

    /**
     * get local dns servers:e.g:  114.114.114.114
     */
    public static List<String> getLocalDnsServers() {
        List<String> servers = null;
        // Either branch may return null, e.g. after a reflection failure or with no connected
        // network, so callers must check for null and for an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            servers = getFromSystemProperties();
        } else {
            servers = getFromConnectivityManager();
        }
        return servers;
    }

    /**
     * 获取本机IP地址
     *
     * @param isIPv6 是否获取IPv6
     * @return 第一个非回环地址,没有则为null,出错则为空串
     */
    public static String getLocalIP(boolean isIPv6) {
        try {
            // If this returns null, the loop throws, the catch handles it, and the method returns
            // an empty string.
            Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces();
            while (networkInterface.hasMoreElements()) {
                NetworkInterface anInterface = networkInterface.nextElement();
                for (Enumeration<InetAddress> enumeration = anInterface.getInetAddresses(); enumeration
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumeration.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    // With isIPv6 true, the first non-loopback address of either family wins in
                    // enumeration order; with false, IPv6 addresses are skipped. Rebuilding
                    // through getByAddress with no interface drops any scope suffix from the text.
                    if (inetAddress instanceof Inet6Address && isIPv6) {   // Ipv6
                        return Inet6Address.getByAddress(null, inetAddress.getAddress(), null).getHostAddress();
                    } else if (inetAddress instanceof Inet4Address) {  // Ipv4
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return "";
        }
    }

    private static List<String> getFromSystemProperties() {
        // Returns null from O upward, matching the branch in getLocalDnsServers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return null;
        }

        List<String> dns = new ArrayList<String>();

        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class[]{String.class});
            String[] props = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
            for (String property : Arrays.asList(props)) {
                // get is static, so invoke ignores the receiver passed here; unset properties come
                // back empty and are skipped.
                String value = (String) getMethod.invoke(classType, property);
                if (!TextUtils.isEmpty(value)) {
                    dns.add(value);
                }
            }
            // Unmodifiable and possibly empty; e.g. if only net.dns1 is set, the list has one
            // entry.
            return Collections.unmodifiableList(dns);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
            return null;
        }
    }

    private static List<String> getFromConnectivityManager() {
        // getAllNetworks and getLinkProperties(Network) need Lollipop, so older levels return
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        try {

            List<String> dns = new ArrayList<String>();
            // If AppRuntime.init has not run, the context is null and this throws; the catch below
            // then leads to null.
            ConnectivityManager cm = (ConnectivityManager) AppRuntime.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            // 取第一个已连接且有链路属性的网络的DNS服务器
            for (Network n : cm.getAllNetworks()) {
                NetworkInfo nInfo = cm.getNetworkInfo(n);
                if (nInfo == null || !nInfo.isConnected()) continue;
                LinkProperties prop = cm.getLinkProperties(n);
                if (prop == null) continue;
                for (InetAddress value : prop.getDnsServers()) {
                    if (value instanceof Inet6Address) {
                        // IPv6 servers are rebuilt without a scope suffix, the same way as in
                        // getLocalIP.
                        dns.add(Inet6Address.getByAddress(null, value.getAddress(), null).getHostAddress());
                    } else if (value instanceof Inet4Address) {
                        dns.add(value.getHostAddress());
                    }
                }
                // Returns inside the loop, so only the first connected network with link
                // properties counts, even when its DNS list is empty.
                return Collections.unmodifiableList(dns);
            }
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
        // Also reached when no network is connected.
        return null;
    }
}
