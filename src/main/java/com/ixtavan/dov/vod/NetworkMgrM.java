/*
 * Resolver for API 23 and above that knows each network by type. The constructor sorts every
 * system network into six typed slots and notes which type is active. Lookups try the active
 * network, then the slot matching the host's network type. When a non-active network answers, its
 * handle is stored on the host. release removes the listener the constructor added.
 */
package com.ixtavan.dov.vod;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.net.InetAddress;

class NetworkMgrM extends NetworkMgr implements ConnectivityManager.OnNetworkActiveListener {
	protected ConnectivityManager mConnMgr;
    protected int mCount = 0;
    protected int mActived =  -1;
    protected Network mNetWork[] = new Network[6];
    protected NWCCallback mNtCallback = new NWCCallback();

	NetworkMgrM(Context context) {
	    super(context);
		mConnMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);

		Network[] nts = mConnMgr.getAllNetworks();
		for (Network network : nts)
        {
            // Negative types are skipped; mCount rises for every stored network, including one
            // that replaces a slot of the same type.
            int t = NetworkUtils.getNetworkType(mConnMgr, network);
            if (t >= 0) {
                // a second type-4 network goes into slot 5
                if (t == 4 && null != mNetWork[4]) {
                    mNetWork[5] = network;
                    ++mCount;
                }
                else {
                    ++mCount;
                    mNetWork[t] = network;
                }
            }
        }

		Network network = mConnMgr.getActiveNetwork();
        mActived = NetworkUtils.getNetworkType(mConnMgr, network);
        mConnMgr.addDefaultNetworkActiveListener(this);
	}

    @Override
    int getNetworksCount() {
        return mCount;
    }

    @Override
    public boolean isMoreAccessPoint()
    {
        return mCount > 1;
    }
    /**
     * The active type resolves through that Network's own getAllByName; any other type goes
     * through NetworkUtils with the shared NWCCallback. Exceptions give null.
     */
    protected InetAddress[] getAllByName(String host, int ntType)
    {
        InetAddress[] addresses = null;
        try {
            if (ntType == mActived) {
                addresses = mNetWork[ntType].getAllByName(host);
            }
            else {
                addresses = NetworkUtils.getAllByName(mConnMgr, mNtCallback, host);
            }

        } catch (Exception e) {
            // UnknownHost
            e.printStackTrace();
        }
        return addresses;
    }

	@Override
	public int getAllByName(UrlInfo urlInfo) throws Exception {
		InetAddress[] addresses = null;
		HostInfo hostInfo = urlInfo.getHostInfo();
		// The active network is tried first only when the host has no network type yet.
		if (hostInfo.getNetworkType() == -1 && mActived >= 0)
        {
            addresses =  getAllByName(  urlInfo.getHost(), mActived);
            hostInfo.setNetworkType(mActived);
        }
		if (null == addresses)
        {
            for (int i = 0; i < mNetWork.length; ++i)
            {
                // Only the slot equal to the host's type is tried, and the loop stops after it
                // either way. E.g. host type 4 with active type 1 resolves on slot 4 and saves
                // that network's handle as the access point.
                if (mNetWork[i] == null || hostInfo.getNetworkType() != i)
                    continue;
                addresses = getAllByName(urlInfo.getHost(), i);
                if (addresses != null) {
                    hostInfo.setNetworkType(i);
                    if (i != mActived)
                        hostInfo.setAccessPoint(mNetWork[i].getNetworkHandle());
                }
                break;
            }
        }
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
		String[] ips = hostInfo.getAddresses(len);
		for (int i = 0; i < len; ++i) {
			ips[i] = addresses[i].getHostAddress();
		}
		hostInfo.setError(0);
		return 0;
	}

	@Override
	public int getNetworks(int[] nets)
    {
        int j = 0;
        // Lists filled slot indices in order; e.g. slots 1 and 4 give nets {1,4} and return 2, so
        // nets needs room for six.
        for (int i = 0; i < 6; ++i)
        {
            if (mNetWork[i] == null)
                continue;
            nets[j] = i;
            j++;
        }

        return j;
    }

	@Override
	public void onNetworkActive() {
	}

	@Override
	public void release() {
		mConnMgr.removeDefaultNetworkActiveListener(this);
	}
}
