/*
 * Resolves hostnames for the HTTP stack through the BJDns hook, keeping every system-resolved list
 * both in an in-memory map and in SharedPreferences as JSON keyed by hostname. lookup tries the
 * system resolver first, then the persisted JSON for that host, and finally an optional HttpDNS
 * callback. Results from that last step are returned but not cached. getDnsAddress and getDnsIp
 * read the same map under the instance lock, and init must run before lookup because it creates
 * both stores.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.networkv2.dns.BJDns;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.wrapper.model.LPInetAddressModel;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ZenberixDNS implements BJDns {

    private static final String TAG = "ZenberixDNS";
    /**
     * Created by init; stores one JSON-serialized LPInetAddressModel per hostname that the system
     * resolver answered.
     */
    private SharedPreferences sp;

    //用于记录dns解析过的Ip
    private HashMap<String, List<InetAddress>> dnsAddress;
    /**
     * Held weakly, so the caller must keep its own strong reference, or the HttpDNS step silently
     * finds no callback.
     */
    private WeakReference<OnHttpDnsCallback> httpDnsCallback;
    /**
     * Set when lookup takes the HttpDNS path; no shown code resets it, so it stays true for the
     * life of the instance.
     */
    private boolean useHttpDns;

    /**
     * 初始化本地缓存
     */
    public ZenberixDNS init(Context context) {
        // The null checks make repeated calls harmless, keeping the existing preferences and
        // cache.
        if (sp == null) {
            sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }
        if (dnsAddress == null) {
            dnsAddress = new HashMap<>();
        }
        return this;
    }

    public void setOnHttpDnsCallback(OnHttpDnsCallback onHttpDnsCallback) {
        this.httpDnsCallback = new WeakReference<>(onHttpDnsCallback);
    }

    public String getDnsAddress(String address) {
        String host = "";
        try {
            LPBJUrl url = LPBJUrl.parse(address);
            // Keeps only the part before any colon, so a port never ends up in the cache key; if
            // parsing throws, host stays "", which lookup never caches.
            host = url.getHost().split(":")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer ip = new StringBuffer();
        synchronized (this) {
            if (dnsAddress != null && dnsAddress.get(host) != null) {
                for (int i = 0; i < dnsAddress.get(host).size(); i++) {
                    ip.append(dnsAddress.get(host).get(i));
                    ip.append(",");
                }
            }
        }

        return ip.toString();
    }

    /**
     * Returns the first cached literal IP for the URL's host, otherwise one from a fresh system
     * lookup, otherwise an empty string.
     */
    public String getDnsIp(String address) {
        String host = "";
        String ip = "";
        try {
            LPBJUrl url = LPBJUrl.parse(address);
            host = url.getHost().split(":")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (this) {
            if (dnsAddress != null && dnsAddress.get(host) != null) {
                //遍历找到第一个有效的ip
                for (int i = 0; i < dnsAddress.get(host).size(); i++) {
                    try {
                        ip = dnsAddress.get(host).get(i).toString().split("/")[1];
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // This fallback result is returned without being stored in dnsAddress or the preferences.
        if (TextUtils.isEmpty(ip)) {
            try {
                List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(host));
                //遍历找到第一个有效的ip
                for (int i = 0; i < inetAddresses.size(); i++) {
                    try {
                        ip = inetAddresses.get(i).toString().split("/")[1];
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return ip;
    }

    /**
     * 获取IP地址的顺序：先DNS解析获取IP——失败则从本地获取IP——本地IP不存在, HttpDNS获取
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Empty or null hostnames skip every step and fail at once.
        if (!TextUtils.isEmpty(hostname)) {
            try {
                Log.d(TAG, "look up host : " + hostname);
                LPInetAddressModel dnsModel = new LPInetAddressModel();

                // DNS解析获取Ip，并存入Disk和Map对象中
                Log.d(TAG, "turn to local ip to connect");
                List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(hostname));
                dnsModel.inetAddressList = inetAddresses;
                // Overwrites any earlier entry for this host, so the disk copy always holds the
                // latest successful system answer.
                sp.edit().putString(hostname, String.valueOf(LPJsonUtils.toJsonObject(dnsModel))).apply();
                synchronized (this) {
                    dnsAddress.put(hostname, inetAddresses);
                }
                return inetAddresses;
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            } catch (UnknownHostException e) {
                // 从本地获取Ip
                Log.d(TAG, "occur exception : " + e + " ip from disk");
                // A persisted entry is reused without any age check, and it is copied back into
                // the memory cache.
                String lpInetAddressModelStr = sp.getString(hostname, null);
                if (lpInetAddressModelStr != null) {
                    LPInetAddressModel lpInetAddressModel = LPJsonUtils.parseString(lpInetAddressModelStr, LPInetAddressModel.class);
                    synchronized (this) {
                        dnsAddress.put(hostname, lpInetAddressModel.inetAddressList);
                    }
                    return lpInetAddressModel.inetAddressList;
                }

                // HttpDNS获取Ip
                List<InetAddress> fetchList = new ArrayList<>();
                OnHttpDnsCallback callback = httpDnsCallback == null ? null : httpDnsCallback.get();
                // Each returned string is resolved separately, and all of the results are merged
                // into one list.
                String[] ips = callback == null ? null : callback.lookUp(hostname);
                if (ips != null && ips.length > 0) {
                    for (String ip : ips) {
                        useHttpDns = true;
                        Log.d(TAG, "ip : " + ip);
                        // For an IP literal, InetAddress.getAllByName builds the address without a
                        // network lookup.
                        fetchList.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                    }
                    return fetchList;
                } else {
                    // With no callback or no IPs, the caller sees the original system resolver
                    // failure.
                    throw e;
                }
            }
        } else {
            throw new UnknownHostException("hostname == null");
        }
    }

    public interface OnHttpDnsCallback {
        String[] lookUp(String hostname);
    }

    public boolean useHttpDns() {
        return useHttpDns;
    }

    private String getUrl(String address) {
        String host = "";
        try {
            host = address.split("//")[1].split(":")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }
}
