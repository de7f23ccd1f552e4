/*
 * Resolves host names for OkHttp, first through an optional HTTP DNS lookup supplied by the caller
 * and otherwise through the system resolver. One shared instance reads the enable flag from
 * SharedPreferences once, when it is created, using the context held by OkCore, so OkCore must
 * have that context before getInstance is first called. lookup serves OkHttp synchronously, while
 * analysisHostName resolves on a new thread and reports the addresses as strings through a
 * callback.
 */
package com.valravia.android.zenberix_network.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.valravia.android.zenberix_network.OkCore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * 用户可以配置通过HttpDns去请求ip地址，但不配置的情况下也支持通过本地dns去请求ip地址
 */
public class ZenbeRixDns implements Dns {

    private static final String TAG = "ZenberixDNS";

    private SharedPreferences sp;

    private static final String ZENBERIX_ENABLE_HTTP_DNS = "zenberix_enable_http_dns";

    /**
     * Read only in the constructor. setIsEnableHttpDns writes the preference but leaves this field
     * as it is, so the change is seen only by an instance created later.
     */
    private boolean isEnableHttpDns;

    public void setIsEnableHttpDns(boolean isEnable) {
        sp.edit().putBoolean(ZENBERIX_ENABLE_HTTP_DNS, isEnable).apply();
    }

    ZenbeRixDns() {
        if (sp == null) {
            sp = OkCore.getInstance().getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
            isEnableHttpDns = sp.getBoolean(ZENBERIX_ENABLE_HTTP_DNS, false);
            if(isEnableHttpDns) {
                Log.d(TAG, "enable http dns");
            } else {
                Log.d(TAG, "unEnable http dns");
            }
        }
    }

    private OnHttpDnsLookUpCallback dnsLookUpCallBack;

    private static class Holder {
        /**
         * Created on the first getInstance call, when the Holder class is loaded.
         */
        public static ZenbeRixDns INSTANCE = new ZenbeRixDns();
    }

    public static ZenbeRixDns getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null or empty host name fails at once rather than reaching either resolver.
        if (TextUtils.isEmpty(hostname)) {
            throw new UnknownHostException("hostname == null");
        }
        Log.d(TAG, "look up host : " + hostname);
        List<InetAddress> inetAddressList = new ArrayList<InetAddress>();
        String [] ipAddress = null;

        /**
         * dcdn产生的加速域名不通过http dns 分析ip地址，其它域名都会走http dns分析
         */
        if (dnsLookUpCallBack != null && isEnableHttpDns && !hostname.contains("dcdn")) {
            // The callback may return null or an empty array to hand the name to the system
            // resolver.
            ipAddress = dnsLookUpCallBack.lookUp(hostname);
        }

        if (ipAddress == null || ipAddress.length <= 0) {// 再次判断，现在有可能会通过HttpDns去解析这个域名的ip地址
            Log.d(TAG, "turn to local ip to connect");
            return Dns.SYSTEM.lookup(hostname);// 本地Dns解析域名
        } else {
            // Each entry is expected to be an IP literal, which getAllByName parses without a
            // lookup. A single bad entry discards every address gathered so far and resolves the
            // host with the system resolver instead.
            for (String ip : ipAddress) {
                try {
                    Log.d(TAG, "ip : " + ip);
                     inetAddressList.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                } catch (UnknownHostException e) {
                    Log.d(TAG, "occur exception : " + e + " turn to local ip to connect");
                    return Dns.SYSTEM.lookup(hostname);// 本地Dns解析域名
                }
            }
        }
        return inetAddressList;
    }

    /**
     *
     * 分析完域名以后回调给调用者
     */
    public interface OnDnsAnalysisCallback {
        void success(String [] ipAddress);
        void failed(String msg);
    }

    /*
    自定义HttpDns回调解析域名的接口
     */
    public interface OnHttpDnsLookUpCallback {
        String [] lookUp(String hostName);
    }

    /**
     * 分析域名线程
     */
    class AnalysisHostNameThread  extends Thread {

        OnDnsAnalysisCallback callback;
        String hostName;

        AnalysisHostNameThread(String hostName, OnDnsAnalysisCallback callback) {
            this.callback = callback;
            this.hostName = hostName;
        }

        @Override
        public void run() {
            super.run();

            String [] ipAddress = null;
            try {
                // Unlike lookup, this path does not skip names containing "dcdn".
                ipAddress = analysisHostNameByHttpDns(hostName);
                if (ipAddress == null || ipAddress.length == 0) {
                    ipAddress = analysisHostNameToIpsByLocalDns(hostName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including UnknownHostException from the system resolver, reaches
                // the caller on this worker thread as the exception message only.
                callback.failed(e.getMessage());
                return;
            }
            callback.success(ipAddress);
        }
    }

    /**
     *
     * 分析域名，会优先通过HttpDns去分析域名
     */
    public void analysisHostName(String hostName, OnDnsAnalysisCallback callback) {
        // Starts a new thread for each call, and both callback methods run on that thread, not on
        // the caller's.
        new AnalysisHostNameThread(hostName, callback).start();
    }

    /**
     * 通过本地Dns解析域名对应的ip地址
     */
    private String[] analysisHostNameToIpsByLocalDns(String hostName)  throws UnknownHostException {
        String [] ipAddress = null;
        List<InetAddress> inetAddresses = Dns.SYSTEM.lookup(hostName);
        // The array has one entry per resolved address, in the order the system resolver returned
        // them.
        ipAddress = new String[inetAddresses.size()];
        for(int i=0;i<inetAddresses.size();i++) {
            ipAddress[i] = inetAddresses.get(i).getHostAddress();
        }
        return ipAddress;
    }

    private String[] analysisHostNameByHttpDns(String hostName) {
        String[] ipAddress = null;
        if (dnsLookUpCallBack != null && isEnableHttpDns) {
            ipAddress = dnsLookUpCallBack.lookUp(hostName);
        }

        return ipAddress;
    }

    /**
     * 返回是否开启了httpDns
     */
    public boolean isEnableHttpDns() {
        return isEnableHttpDns;
    }

    public void setOnHttpDnsLookUpCallback(OnHttpDnsLookUpCallback dnsLookUpCallback) {
        this.dnsLookUpCallBack = dnsLookUpCallback;
    }
}
