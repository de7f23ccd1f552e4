/*
 * Base resolver; create picks NetworkMgrM on API 23 and above, NetworkMgrL on API 21 and 22, and
 * this class otherwise. This version uses the system resolver, records network type -1, and
 * reports a single network of type 1.
 */
package com.ixtavan.dov.vod;

import android.content.Context;
import android.os.Build;

import java.net.InetAddress;

class NetworkMgr {
    static final NetworkMgr create(Context context) {
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new NetworkMgrM(context):
               Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new NetworkMgrL(context) : new NetworkMgr(context);
    }
	NetworkMgr(Context context){}
	private InetAddress[] getAllByName(String host)
    {
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            // UnknownHost
            e.printStackTrace();
        }
        return addresses;
    }

	protected int getAllByName(UrlInfo urlInfo) throws Exception {
		InetAddress[] addresses = null;
		HostInfo hostInfo = urlInfo.getHostInfo();
		addresses =  getAllByName( urlInfo.getHost());
		hostInfo.setNetworkType(-1);
		// A failure stores -9002 on the host as well as returning it.
		if (null == addresses || null == hostInfo)
		{
			hostInfo.setError(-9002);
			return -9002;
		}
		int len = addresses.length;
		if (0 == addresses.length) {
			hostInfo.setError(-9002);
			return -9002;
		}
		// Reuses or replaces the host's array to match len; every slot is then filled.
		String[] ips = hostInfo.getAddresses(len);
		for (int i = 0; i < len; ++i) {
			ips[i] = addresses[i].getHostAddress();
		}
		hostInfo.setError(0);
		return 0;
	}

    public boolean isMoreAccessPoint(){ return false; };
	public int getNetworks(int[] networks) {
		// The caller's array must have room for at least one entry.
		networks[0] = 1;
		return 1;
	}

	int getNetworksCount() {
		return 1;
	}

	public void release() {
	}
}
