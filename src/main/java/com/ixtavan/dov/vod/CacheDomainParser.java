/*
 * Process-wide cache that maps host names to their last resolved addresses, network type and
 * parser code. append creates an entry or refreshes an existing one. getAllByName copies a cached
 * entry into the HostInfo held by a UrlInfo and marks it as coming from the cache.
 */
package com.ixtavan.dov.vod;

import java.util.HashMap;

class CacheDomainParser {
    private static CacheDomainParser mInstance;
    HashMap<String, CacheInfo> mHostsMap = new HashMap<>(20);

    public static synchronized CacheDomainParser getInstance() {
        if (mInstance == null) {
            mInstance = new CacheDomainParser();
        }
        return mInstance;
    }

    public void remove(String host) {
        mHostsMap.remove(host);
    }

    public void append(String host, HostInfo hostInfo) {
        CacheInfo cacheInfo = mHostsMap.get(host);

        if (cacheInfo == null) {
            cacheInfo = new CacheInfo(host, hostInfo);
            mHostsMap.put(host, cacheInfo);
        } else {
            // An existing entry is updated in place, so its host key does not change.
            cacheInfo.update(hostInfo);
        }
    }

    private CacheInfo getAllByName(String host) {
        CacheInfo cacheInfo = mHostsMap.get(host);
        if (cacheInfo == null) {
            return null;
        }
        return cacheInfo;
    }

    protected int getAllByName(UrlInfo urlInfo) {
        HostInfo hostInfo = urlInfo.getHostInfo();
        CacheInfo cacheInfo = getAllByName(urlInfo.getHost());

        if (cacheInfo == null) {
            // -9002 is returned for every kind of miss: no entry, no cached addresses, no target
            // HostInfo, or an empty address list.
            return -9002;
        }

        String[] address = cacheInfo.getAddress();
        if (address == null || hostInfo == null) {
            return -9002;
        }

        // Network type and parser are set before the length check, so an empty cached list still
        // marks the HostInfo as coming from the cache.
        hostInfo.setNetworkType(cacheInfo.getNetwork());
        hostInfo.setDomainParser(Consts.DOMAIN_PARSER_CACHE);

        int length = address.length;
        if (length == 0) {
            return -9002;
        }

        // The array returned by getAddresses(length) is filled in place from index 0; for example,
        // two cached addresses go into slots 0 and 1.
        String[] addresses = hostInfo.getAddresses(length);
        for (int i = 0; i < length; i++) {
            addresses[i] = address[i];
        }

        return 0;
    }

}
