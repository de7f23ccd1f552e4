/*
 * Resolves a host with the system resolver on a new thread and hands the code to
 * HostParser.onResult. Each call overwrites mUrlInfo and mCallback, which the running thread
 * reads.
 */
package com.ixtavan.dov.vod;

import java.net.InetAddress;

public class LocalDomainParser implements Runnable{
    private UrlInfo mUrlInfo = null;
    private HostParser mCallback = null;
    private Thread mThread = null;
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

    private int getAllByName() {
        InetAddress[] addresses = null;
        int errorCode = -9002;
        HostInfo hostInfo = mUrlInfo.getHostInfo();

        addresses = getAllByName( mUrlInfo.getHost());
        if (null == addresses)
            return errorCode;
        int len = addresses.length;
        if (0 == addresses.length)
            return errorCode;
        // Gets an array of exactly len slots from the host, reused when lengths match, and fills
        // each with the address text.
        String[] ips = hostInfo.getAddresses(len);
        for (int i = 0; i < len; ++i) {
            // IPv6 literals are bracketed, e.g. ::1 becomes [::1], the form IPv6 hosts take in
            // URLs.
            if (UrlInfo.isIPv6(addresses[i].getHostAddress()))
                ips[i] = "[" + addresses[i].getHostAddress() + "]";
            else
                ips[i] = addresses[i].getHostAddress();
        }

        hostInfo.setNetworkType(1);
        return 0;
    }

    protected int getAllByName(UrlInfo urlInfo, HostParser callback) {
        mUrlInfo = urlInfo;
        mCallback = callback;
        mThread = new Thread(this);
        mThread.start();
        // Returns -9003 at once; the real code arrives through run.
        return -9003;
    }


    @Override
    public void run()
    {
        int errcode = getAllByName();
        mCallback.onResult(Consts.DOMAIN_PARSER_LOCAL, mUrlInfo, errcode);
    }
}
