package com.valravia.android.zenberix_network.utils;

import com.valravia.android.zenberix_network.dns.ZenbeRixDns;

import java.net.InetAddress;
import java.util.List;

/**
 * Turns a host into an ip for players that connect by address (through ZenbeRixDns, so HttpDns is
 * used where it is on). The last host turned into an ip is kept for the Host header.
 */
public class ZenberixHttpDnsHelper {

    private static final ZenberixHttpDnsHelper INSTANCE = new ZenberixHttpDnsHelper();
    private volatile String analyzedHostName = "";

    private ZenberixHttpDnsHelper() {
    }

    public static ZenberixHttpDnsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The first address of the host, or the host itself when it cannot be resolved.
     */
    public String getIp(String host) {
        if (host == null || host.isEmpty()) {
            return host;
        }
        try {
            List<InetAddress> addresses = ZenbeRixDns.getInstance().lookup(host);
            if (addresses != null && !addresses.isEmpty()) {
                analyzedHostName = host;
                return addresses.get(0).getHostAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    public String getAnalyzedHostName() {
        return analyzedHostName;
    }
}
