/*
 * Resolver for API 21 and 22. It holds the connectivity service and registers as a
 * default-network-active listener. Lookups use the process-wide InetAddress resolver, and the
 * host's network type is set to mActivedType, which starts at -1.
 */
package com.ixtavan.dov.vod;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.net.InetAddress;

class NetworkMgrL extends NetworkMgr implements ConnectivityManager.OnNetworkActiveListener {
	protected ConnectivityManager mConnMgr;
    /**
     * Six typed network slots; isMoreAccessPoint is true only when mCount exceeds 1.
     */
    protected Network mNetWork[] = new Network[6];
    protected int mCount = 0;
    protected int mActivedType = -1;

	NetworkMgrL(Context context) {
	    super(context);
		mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		mConnMgr.addDefaultNetworkActiveListener(this);
	}

	@Override
	public boolean isMoreAccessPoint()
    {
        return mCount > 1;
    }

	protected InetAddress[] getAllByName(String host, Network network)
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

	@Override
	protected int getAllByName(UrlInfo urlInfo) throws Exception {
		InetAddress[] addresses = null;
		HostInfo hostInfo = urlInfo.getHostInfo();
		// mActivedType indexes mNetWork only when it is within 0..5.
		addresses =  getAllByName(  urlInfo.getHost(), (mActivedType >= 0 && mActivedType < mNetWork.length) ? mNetWork[mActivedType] : null);
		// Set before the result is checked, so it happens on failure too, unless HostInfo ignores
		// it because its error is still -9001.
		hostInfo.setNetworkType(mActivedType);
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
		// The host's array is resized to len if needed and every slot is filled.
		String[] ips = hostInfo.getAddresses(len);
		for (int i = 0; i < len; ++i) {
			ips[i] = addresses[i].getHostAddress();
		}
		hostInfo.setError(0);
		return 0;
	}

	@Override
	public void onNetworkActive() {


	}
}
