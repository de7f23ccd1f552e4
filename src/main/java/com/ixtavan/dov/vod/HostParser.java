/*
 * Chooses a resolver for a UrlInfo and records each attempt in a HostParseLog. parse walks four
 * parser slots (cache, local, HTTP, URL), either in order or only the one already set on the host.
 * Each slot either reports through the callback at once or returns -9003 to say the answer comes
 * later. Asynchronous parsers call onResult, which completes the matching log entry and forwards
 * the code to mListener. That field is shared, so a later local or HTTP parse replaces the
 * callback of an earlier pending one.
 */
package com.ixtavan.dov.vod;

import android.os.Handler;

public class HostParser {
    private HostCallback mListener;
    protected LocalDomainParser mLocalParser = null;
    protected HttpDomainParser mHttpParser = null;
    /**
     * Slot 0 is always on, slot 1 only with a local parser, slot 2 only with an HTTP parser, and
     * slot 3 starts off until setParser enables it.
     */
    private boolean[] mParser = new boolean[4];
    private Handler  mHandler = null;
    private HostParseLog mLogs = new HostParseLog();
    private static final int[] DEFAULT_NETWORKS= new int[]{-1,-1,-1,-1,-1,-1, -1};
    HostParser(LocalDomainParser localParser, HttpDomainParser httpParser)
    {
        mParser[0] = true;
        mLocalParser = localParser;
        if (mLocalParser != null)
            mParser[1] = true;
        mHttpParser = httpParser;
        if (httpParser != null)
            mParser[2] = true;
        mParser[3] = false; // 占位
    }

    int parse(UrlInfo urlInfo, HostCallback callback) {
        int parser = urlInfo.getHostInfo().getDomainParser();
        for (int i = 0; i < 4; ++i) {
            // With no preset parser (-1), disabled slots are skipped; with a preset one, only that
            // slot runs, and a disabled preset slot gives -8001.
            if (-1 == parser) {
                if (!mParser[i])
                    continue;
            }
            else {
                if (parser != i)
                    continue;
                else if (!mParser[i])
                    return -8001;
            }
            int ret = parse(urlInfo, callback, i);
            // Stops on success or a pending answer; a preset parser's code is returned whatever it
            // is. Example: no preset, cache fails, local returns -9003, so -9003 comes back and
            // HTTP is never tried.
            if (0 == ret || -9003 == ret || -1 != parser)
                return ret;
        }

        // Reached when every enabled slot failed, or when the preset value is outside 0..3.
        return -9002;
    }
    private int parse(UrlInfo urlInfo, HostCallback callback ,int parserType){
        int ret;
        switch (parserType)
        {
            case Consts.DOMAIN_PARSER_CACHE:
                ret = parseFromCache(urlInfo, callback);
                break;
            case Consts.DOMAIN_PARSER_LOCAL:
                ret = parseFromLocal(urlInfo, callback);
                break;
            case Consts.DOMAIN_PARSER_HTTP:
                ret = parseFromHttp(urlInfo, callback);
                break;
            case Consts.DOMAIN_PARSER_URL:
                ret = parseFromUrl(urlInfo, callback);
                break;
            default:
                ret = -9002;

        }

        return ret;
    }

	private int parseFromCache(UrlInfo urlInfo, HostCallback callback) {
		int ret = CacheDomainParser.getInstance().getAllByName(urlInfo);
		// A cache miss leaves the host and callback untouched, so parse moves on to the next slot.
		if (ret == 0) {
		    if (urlInfo.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_UNKOWN)
                urlInfo.getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_CACHE);
            urlInfo.getHostInfo().setError(0);
            callback.onDemainResult(urlInfo, ret);
            DNSLog log = new DNSLog(urlInfo.getHostInfo().getParsedIdn(),"cache",
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    urlInfo.getHost(),
                    urlInfo.getHostInfo().getAddress(),
                    0);
            mLogs.append(log);

		}

		return ret;
	}

    private int parseFromLocal(UrlInfo urlInfo, HostCallback callback)
	{
        // Stored before the lookup so onResult can forward the answer when the background thread
        // finishes.
        mListener = callback;
        int ret = mLocalParser.getAllByName(urlInfo,this);
        if (0 != ret && -9003 != ret)
            return ret;
        if (urlInfo.getHostInfo().getDomainParser()  == Consts.DOMAIN_PARSER_UNKOWN)
            urlInfo.getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_LOCAL);

        DNSLog log = new DNSLog(urlInfo.getHostInfo().getParsedIdn(),"local",
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                urlInfo.getHost());
        // On -9003 the entry is appended without address or error; onResult adds items 5 and 6
        // later.
        if (0 == ret)
        {
            log.addLog(5, urlInfo.getHostInfo().getAddress());
            log.addLog(6, urlInfo.getHostInfo().getError());

        }

        mLogs.append(log);

		return ret;
	}
    private int parseFromHttp(UrlInfo urlInfo, HostCallback callback)
	{
	    mListener = callback;
        int ret = mHttpParser.getAllByName(urlInfo,this);
        if (0 != ret && -9003 != ret)
            return ret;
        if (urlInfo.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_UNKOWN)
            urlInfo.getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_HTTP);

        DNSLog log = new DNSLog(urlInfo.getHostInfo().getParsedIdn(),"http",
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                urlInfo.getHost());
        if (0 == ret)
        {
            log.addLog(5, urlInfo.getHostInfo().getAddress());
            log.addLog(6, urlInfo.getHostInfo().getError());

        }

        mLogs.append(log);
		return ret;
	}

	private int parseFromUrl(UrlInfo urlInfo, HostCallback callback) {
        if (urlInfo.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_UNKOWN)
            urlInfo.getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_URL);
		urlInfo.setUrlIp();
		urlInfo.getHostInfo().setError(0);
		// setError(0) on the line above lets this network type 6 be recorded, since HostInfo
		// ignores it while the error is -9001.
		urlInfo.getHostInfo().setNetworkType(6);
        callback.onDemainResult(urlInfo, 0);

        DNSLog log = new DNSLog(urlInfo.getHostInfo().getParsedIdn(),"url",
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                urlInfo.getHost(),
                urlInfo.getHostInfo().getAddress(),
                0);
        mLogs.append(log);
		return 0;
	}

    public int getParserCount()
    {
        // Counts only the local and HTTP resolvers, never the cache or URL slots.
        int count = mHttpParser != null ? 1:0;

        count = mLocalParser != null ? count + 1 : count;

        return count;
    }

    public int[] getUsedNetwork()
    {
        // copy so the shared defaults stay untouched
        int[] networks = DEFAULT_NETWORKS.clone();

        // With both parsers the result is {-1,1,-1,-1,-1,-1,6}.
        if (mHttpParser != null)
            networks[6] =  6;
        if (mLocalParser != null)
            networks[1] =  1;

        return networks;
    }


    public boolean hasHttpDomain()
    {
        return mHttpParser != null;
    }

    public boolean hasParser(int type)
    {
        if (type >= 0 && type < 4) {
            return mParser[type];
        }
        return false;
    }

    public void setParser(int type, boolean support)
    {
        if (type >= 0 && type < 4)
            mParser[type] = support;
    }

    public void setHttpParser(HttpDomainParser httpParser)
    {
        mHttpParser = httpParser;
        mParser[2] = httpParser != null;
    }

    public void onResult(int parseType, UrlInfo urlInfo, int errcode)
    {
        // The host's parsed id is the handle the slot methods gave their DNSLog. A new entry is
        // made when none matches, e.g. after it rolled out of the 12-entry log.
        DNSLog log = mLogs.last(urlInfo.getHostInfo().getParsedIdn());
        if (null == log) {
            log = new DNSLog(urlInfo.getHostInfo().getParsedIdn());
            mLogs.append(log);
        }

        if (errcode == 0)
            log.addLog(5, urlInfo.getHostInfo().getAddress());
        log.addLog(6, errcode);

        // Without a listener the code is stored on the host instead, but an existing -8005 error
        // is never overwritten.
        if (mListener != null)
            mListener.onDemainResult(urlInfo, errcode);
        else{
            if (urlInfo.getHostInfo().getError() != -8005)
                urlInfo.getHostInfo().setError(errcode);
        }
    }

    public void cancel(UrlInfo urlInfo)
    {

    }

	public HostParseLog getLog() {
        return mLogs;
    }
}
