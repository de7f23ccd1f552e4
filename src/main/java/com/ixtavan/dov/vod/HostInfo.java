/*
 * Holds per-host resolution state: the parser that answered, the resolved address list with a
 * cursor into it, the chosen network type and handle, an error code and a few flags. Resolvers
 * fill the list through getAddresses(int) or setAddresses. Callers then walk it with
 * getCurAddress, getNextAddress, next and canNext. Only getAddresses(int) and reset take the lock.
 */
package com.ixtavan.dov.vod;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HostInfo {
    private int mCurAddress = 0;
    private long mNetworkFd = 0;
    private int mNetwork = 0;
    private int mTryHttps = 0;
    private int mDomainParser = -1;
    /**
     * -9001 is both the initial and the post-reset value; setNetworkType treats it as no result
     * yet.
     */
    private int mError = -9001;
    private int mParsedIdn = -1;
    private int mForm = 0;
    private String[] mIpAddresses = null;
    private int[] mUsedNetwork = new int[7];
    private Lock mLocker = new ReentrantLock();
    HostInfo(int parser, int networkType)
    {
        mDomainParser = parser;
        mNetwork = networkType;
    }

    public int getDomainParser() {
        return mDomainParser;
    }

    public void setDomainParser(int domainParser) {
        this.mDomainParser = domainParser;
    }

    public void setError(int mError) {
        this.mError = mError;
    }

    public int getError() {
        return mError;
    }

    public long getNetworks() { return mNetworkFd; }

	/**
	 * Moves the cursor first and then appends. With three addresses and the cursor at 0, this
	 * yields entries 1 and 2 and then -8002.
	 */
	public int getNextAddress(StringBuilder address) {
		if (mIpAddresses == null)
			return -8003;
		if (mCurAddress == mIpAddresses.length - 1)
			return -8002; // 末尾
		mCurAddress++;
		address.append(mIpAddresses[mCurAddress]);
		return 0;
	}

    public int getCurAddress(StringBuilder address) {
        if (mIpAddresses == null)
            return -8003;
        // next() does no bounds check, so the cursor can already be past the end here.
        if (mCurAddress >= mIpAddresses.length)
            return -8002;
        address.append(mIpAddresses[mCurAddress]);
        return 0;
    }

	public String[] getAddresses(int newlen) {
        mLocker.lock();
	    String[] ret = mIpAddresses;
		// The current array is reused only when its length matches; otherwise a fresh array of
		// newlen is installed, and the caller must fill every slot.
		if (ret == null || newlen != mIpAddresses.length)
        {
            ret =  new String[newlen];
			mIpAddresses = ret;
        }
        mLocker.unlock();
		return ret;
	}

	public void setAddresses(String[] addresses) {
		mIpAddresses = addresses;
	}

	public void reset() {
        mLocker.lock();
		mCurAddress = 0;
		mIpAddresses = null;
        mNetworkFd  = -1;
        mError = -9001;
        mNetwork = -1;
        mLocker.unlock();
	}

	public long getAccessPoint() { return mNetworkFd;}

	public void setAccessPoint(long nw) {
	    mNetworkFd = nw;
	}

	public void setNetworkType(int networkType)
    {
        // While the error is still -9001 the call is ignored, so a network type is recorded only
        // after setError has stored some other code.
        if (mError == -9001)
            return;
        mNetwork = networkType;
        mUsedNetwork[networkType] = 1;
    }

	public int getNetworkType() {
	    return mNetwork;
	}

	public void next() {
		mCurAddress++;
	}

	public boolean isUsedNetwork(int network)
    {
        return mUsedNetwork[network] != 0;
    }

	public boolean canNext() {
		return mIpAddresses != null && mCurAddress != mIpAddresses.length - 1;
	}

    public boolean tryedHttps() {
        return 1 == mTryHttps;
    }

    public void setTryedHttps(boolean tryedHttps) {
        mTryHttps = tryedHttps ? 1:0;
    }

    public String[] getAddresses() { return mIpAddresses;}

    public String getAddress()
    {
        StringBuffer addr = new StringBuffer();
        int len = addr.length();

        // Joins entries with commas, e.g. {"a","b"} gives "a,b".
        for (String s : mIpAddresses)
        {
            if (addr.length() != len)
                addr.append(",");
            addr.append(s);
        }

        return addr.toString();
    }

    public void setParsedIdn(int idn) {
        mParsedIdn  = idn;
    }

    public int getParsedIdn() {
        return mParsedIdn;
    }

    public int getFrom() { return mForm; }

    public void setFrom(int n) {mForm = n;}
}
