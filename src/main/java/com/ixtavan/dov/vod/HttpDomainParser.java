/*
 * Adapts a DomainParser to HostParser. It offers an asynchronous lookup reported through
 * HostParser.onResult and a blocking lookup that waits on this object's monitor. mCode is the
 * handshake: -1 while waiting, 0 once onDomainAddress delivered, -2 after signal. Both paths
 * filter the strings with getResult before storing them on the host.
 */
package com.ixtavan.dov.vod;

import java.util.concurrent.atomic.AtomicInteger;

public class HttpDomainParser implements DomainParser.DomainCallback {
    private DomainParser mParser = null;
    private UrlInfo mUrlInfo = null;
    private String[] mResult = null;
    private HostParser mListener = null;
    private AtomicInteger mCode;
    protected HttpDomainParser(DomainParser parser)
    {
        mParser = parser;
        mCode = new AtomicInteger();
    }

    public synchronized void signal()
    {
        // -2 ends the blocking wait loop without supplying a new result.
        mCode.set(-2);
        notifyAll();
    }

    public boolean supportSynchronized() {
        return mParser.supportSynchronized();
    }
    public int getAllByName(UrlInfo urlInfo, HostParser parser) {

        if (mParser == null) return -8001;

        mCode.set(-1);
        mListener = parser;
        urlInfo.getHostInfo().setNetworkType(Consts.HTTP);
        mUrlInfo = urlInfo;
        int err = mParser.getAllByName(urlInfo.getHost(), this);
        // Codes other than -8001 and 0 become -9003, so HostParser treats the lookup as pending
        // until onDomainAddress arrives.
        err = (err == -8001 || err == 0) ?
                err : -9003;

        return err;
    }

    /**
     * Blocking variant. It uses the synchronous call when the DomainParser supports it, and
     * otherwise waits until mCode leaves -1. A parser that can't look the host up gives -8001.
     */
    public int getAllByName(UrlInfo urlInfo)
    {
        if (mParser == null) return -8001;

        String[] ips = null;

        if (mParser.supportSynchronized()) {
            ips = mParser.getAllByName(urlInfo.getHost());
        }
        else
        {
            mCode.set(-1);
            if (mParser.getAllByName(urlInfo.getHost(),this) == -8001)
                return -8001;

            try {
                synchronized (this) {
                    // The loop re-checks after each wakeup; an exception such as an interrupt is
                    // printed and mResult is used as it stands.
                    while(mCode.intValue() == -1 )
                    {
                        this.wait();
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            ips =mResult;
        }

        return getResult(urlInfo, ips);
    }

    private int getResult(UrlInfo urlInfo, String[] ips)
    {
        // Otherwise only entries accepted by UrlInfo.checkIPHost are kept, in their original
        // order.
        if (ips == null || ips.length == 0) return -9002;
        HostInfo info = urlInfo.getHostInfo();
        info.setNetworkType(Consts.HTTP);

        int len = ips.length;
        int idx = 0;
        String[] validIps = new String[len];
        for (int i = 0; i < len; ++i)
        {
            if (UrlInfo.checkIPHost(ips[i]))
            {
                validIps[idx] = ips[i];
                idx++;
            }
        }

        // Survivors are copied into an exact-size array; e.g. three entries with the second
        // rejected leave idx 2 and a two-element array. If none pass, an empty array is stored and
        // 0 is still returned.
        if (idx != len)
        {
            ips = new String[idx];
            for (int i = 0; i < idx; ++i)
            {
                ips[i] = validIps[i];
            }
            info.setAddresses(ips);
        }
        else
        {
            info.setAddresses(validIps);
        }

        return 0;
    }

    @Override
    public void onDomainAddress(String host, String[] address) {
        synchronized (this) {
            mResult = address;
            mCode.set(0);
            notifyAll();
        }
        // The monitor is released before calling HostParser, so blocking waiters can wake first.
        if (mListener != null)
        {
            int r = getResult(mUrlInfo,mResult);
            mListener.onResult(Consts.DOMAIN_PARSER_HTTP, mUrlInfo,r);
        }
    }
}
