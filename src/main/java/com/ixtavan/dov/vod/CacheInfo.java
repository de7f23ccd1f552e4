package com.ixtavan.dov.vod;

/**
 * Keeps its own copy of one host's resolved addresses, network type and parser.
 */
public class CacheInfo {
    private String mHost;
    private String[] mAddress;
    private int mNetwork;
    private int mParser;

    /**
     * A null address list leaves every field unset, mHost included, so getAddress then returns
     * null.
     */
    public CacheInfo(String host, HostInfo hostInfo) {
        String[] hostInfos = hostInfo.getAddresses();

        if (hostInfos == null) {
            return;
        }

        mAddress = new String[hostInfos.length];
        for (int i = 0; i < hostInfos.length; i++){
            mAddress[i] = hostInfos[i];
        }
        mNetwork = hostInfo.getNetworkType();
        mParser = hostInfo.getDomainParser();
        mHost = host;
    }

    /**
     * A null list keeps the previous entry. Otherwise the addresses are copied, so later changes
     * to HostInfo's array do not reach the cache.
     */
    public void update(HostInfo hostInfo) {
        String[] hostInfos = hostInfo.getAddresses();

        if (hostInfos == null) {
            return;
        }

        mAddress = new String[hostInfos.length];
        for (int i = 0; i < hostInfos.length; i++){
            mAddress[i] = hostInfos[i];
        }

        mNetwork = hostInfo.getNetworkType();
        mParser = hostInfo.getDomainParser();
    }

    public String[] getAddress() {
        return mAddress;
    }

    public int getNetwork() {
        return mNetwork;
    }

    public int getDomainParser() {
        return mParser;
    }

}
