/*
 * Snapshot of one host's resolution taken from a HostInfo. It holds its own copy of the address
 * array plus the network type and parser code. update replaces all three from a newer HostInfo and
 * keeps the host.
 */
package com.ixtavan.dov.vod;

public class CacheInfo {
    private String mHost;
    private String[] mAddress;
    private int mNetwork;
    private int mParser;

    public CacheInfo(String host, HostInfo hostInfo) {
        String[] addresses = hostInfo.getAddresses();

        // If the HostInfo has no addresses, nothing is stored: host and addresses stay null and
        // both ints stay 0, so getAddress returns null.
        if (addresses == null) {
            return;
        }

        // The addresses are copied element by element, so later changes to the HostInfo's array do
        // not reach this snapshot.
        mAddress = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++){
            mAddress[i] = addresses[i];
        }
        mNetwork = hostInfo.getNetworkType();
        mParser = hostInfo.getDomainParser();
        mHost = host;
    }

    public void update(HostInfo hostInfo) {
        String[] addresses = hostInfo.getAddresses();

        // A null address list leaves the previous snapshot untouched.
        if (addresses == null) {
            return;
        }

        mAddress = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++){
            mAddress[i] = addresses[i];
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
