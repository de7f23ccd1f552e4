/*
 * Keeps a table of candidate media URLs per resolution for one key and decides which URL to give
 * the player, resolving host names in the background and choosing a fallback after each playback
 * error. setDataSource builds the table and starts the first host parse. parseStart posts
 * PARSE_HOST through mAsyncer, and handleMessage sends PARSE_HOST and PARSE_HOST_TIMEOUT messages
 * to parseHost and parseTimeout; results return through onDemainResult into parseEnd. getCurUrl
 * reports the current URL, or -8004 while a parse is pending. getNextUrl maps a player error to a
 * NEXT_* strategy through getNextType and checkRealizable, then runs that strategy. mUrls,
 * mResolution and mCurUrl are shared by all paths, and mLocker guards rebuilding or trimming the
 * table.
 */
package com.ixtavan.dov.vod;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixtavan.dov.media.PreLoad;
import com.ixtavan.dov.media.URLInfo;
import com.ixtavan.dov.media.URLSource;

public class VodSource implements URLSource, Handler.Callback, HostCallback {

	static {
		// Runs once when the class is first initialised, before any instance exists.
		PreLoad.load();
	}

	/**
	 * mHandler is bound to ht's looper, so ht must already be started: HandlerThread.getLooper
	 * returns null on an unstarted thread.
	 */
	protected VodSource(Asyncer asyncer, HandlerThread ht, HostParser parser,
			NetworkMgr networkMgr) {
		mAsyncer = asyncer;
		mParser = parser;
		mNetworkMgr = networkMgr;
		mHandler = new Handler(ht.getLooper(), this);
	}

	public int getState() {
		return mState;
	}

	/**
	 * parts is indexed [resolution][candidate]. A null or empty array, or an empty first row, is
	 * ignored and leaves the previous table and state untouched. The indices are reset under
	 * mLocker, and the first candidate of resolution 0 is parsed only if it is a network host
	 * name. mState becomes SETTINGED only after the table exists.
	 */
	public void setDataSource(long key, String[][] parts) {
		if (parts == null || parts.length == 0 || parts[0].length == 0)
			return;

		int len = parts.length;
		synchronized (mLocker) {
			mCurUrl = 0;
			mResolution = 0;
			mKey = key;
			mUrlTime = System.currentTimeMillis();
			mUrls = new UrlInfo[len][];
			for (int i = 0; i < len; i++) {
				mUrls[i] = new UrlInfo[parts[i].length];
				for (int j = 0; j < parts[i].length; j++) {
					mUrls[i][j] = new UrlInfo(parts[i][j]);
					// Local files and literal IP hosts need no name lookup, so they are marked
					// resolved (error 0), which is the condition getUrl checks.
					if (!mUrls[i][j].isNetFile() || mUrls[i][j].isIP())
						mUrls[i][j].getHostInfo().setError(0);
				}
			}
		}
		UrlInfo info = mUrls[mResolution][mCurUrl];
		// The URL-IP parser is enabled only when the first candidate carries an IP of its own;
		// moveNext and resetNext repeat this for each new current entry.
		mParser.setParser(Consts.DOMAIN_PARSER_URL, info.hasUrlIp());
		if (info != null && info.isNetFile() && !info.isIP())
			parseStart(mUrls[mResolution][mCurUrl], 0, false);

		mState = SETTINGED;
	}

	public UrlInfo getUrl() {
		if (mUrls == null)
			return null;

		return mUrls[mResolution][mCurUrl];
	}

	private boolean checkMDSUrl() {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		return info.getPath().contains("mds://");
	}

	/**
	 * Rebuilds the current resolution's row without entry mCurUrl, shifting later entries left so
	 * mCurUrl now names the following one. For example, [A,B,C] with mCurUrl 1 becomes [A,C], and
	 * index 1 is now C. Callers reach it only when at least two entries remain.
	 */
	private void removeCurUrl() {
		synchronized (mLocker) {
			int size = mUrls[mResolution].length - 1;
			UrlInfo[] urls = new UrlInfo[size];
			for (int i = 0; i < size; i++) {
				if (i < mCurUrl) {
					urls[i] = mUrls[mResolution][i];
					continue;
				}
				urls[i] = mUrls[mResolution][i + 1];
			}

			mUrls[mResolution] = urls;
			return;
		}
	}

	/**
	 * Wraps to the first candidate and resets host state for every entry in the row. Returns -1
	 * only when there is no row or the row is empty.
	 */
	private int resetNext() {
		if (mUrls == null || mUrls[mResolution] == null || mUrls[mResolution].length <= 0) {
			return -1;
		}

		for (UrlInfo u : mUrls[mResolution]) {
			u.getHostInfo().reset();
		}
		mCurUrl = 0;
		mParser.setParser(Consts.DOMAIN_PARSER_URL, mUrls[mResolution][0].hasUrlIp());
		return 0;
	}

	/**
	 * On the last entry, or with no table, wraps through resetNext. Otherwise it drops an mds
	 * entry or advances by one. Returns 0 except when resetNext finds nothing to return to.
	 */
	public int moveNext() {
		if (mUrls == null || mUrls[mResolution] == null || mCurUrl >= mUrls[mResolution].length - 1)
			return resetNext();

		if (checkMDSUrl()) {
			removeCurUrl();
		} else {
			// The entry being left gets its parser marked unknown, so a later visit starts its
			// lookup afresh.
			mUrls[mResolution][mCurUrl].getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_UNKOWN);
			mCurUrl++;
			mParser.setParser(Consts.DOMAIN_PARSER_URL,
					mUrls[mResolution][mCurUrl].hasUrlIp());
		}
		return 0;
	}

	public boolean isMore() {
		return mUrls != null && mUrls[mResolution] != null
				&& mUrls[mResolution].length > 1;
	}

	/**
	 * Parser callback; all result handling lives in parseEnd.
	 */
	@Override
	public void onDemainResult(UrlInfo info, int ret) {
		parseEnd(info, ret);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == PARSE_HOST) {
			parseHost(msg);
		} else if (msg.what == PARSE_HOST_TIMEOUT) {
			parseTimeout(msg);
		}
		return false;
	}

	/**
	 * Marks the host as pending (-9003) and stamps it with a new serial from mParsedIdn, so a
	 * timeout armed for an older parse can be recognised as stale. next is stored as the host's
	 * from value: 0 for automatic parses, NEXT_SERVER for parses started by getNextUrl or
	 * checkHostInfo. long_time delays the post by 3000 ms.
	 */
	protected void parseStart(UrlInfo info, int next, boolean long_time) {
		HostInfo host_info = info.getHostInfo();
		host_info.setError(-9003);
		host_info.setParsedIdn(mParsedIdn++);
		host_info.setFrom(next);
		if (long_time)
			mAsyncer.postOption(PARSE_HOST, info, 3000);
		else
			mAsyncer.postOption(PARSE_HOST, info);
	}

	/**
	 * A return of 0 ends the work here, and -9003 arms a 90 s timeout carrying the current serial.
	 * For any other code, a host already marked timed out (-8005) is left alone. Otherwise the
	 * error is stored, and only automatic parses (from 0) chain to the next fallback or finally
	 * post -3.
	 */
	protected void parseHost(Message msg) {
		UrlInfo info = (UrlInfo) msg.obj;
		int ret = mParser.parse(info, this);
		if (ret == 0)
			return;

		if (ret == -9003) {
			mAsyncer.sendOption(PARSE_HOST_TIMEOUT, new ParsedHostInfo(info,
					info.getHostInfo().getParsedIdn()), 90000);
		} else {
			if (info.getHostInfo().getError() == -8005)
				return;

			info.getHostInfo().setError(ret);
			if (info.getHostInfo().getFrom() != 0)
				return;

			if (parseNextHost(info))
				return;

			mAsyncer.postOption(-3, info);
		}
	}

	/**
	 * Fallback order for one failed lookup: the local parser moves to the HTTP domain parser if
	 * one exists, then the HTTP parser moves to the URL's own IP if it has one, and otherwise the
	 * next candidate is tried with the local parser. Returns false on the last candidate once
	 * every step is used up. Each restart keeps the host's from value.
	 */
	protected boolean parseNextHost(UrlInfo info) {
		synchronized (mLocker) {
			if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_LOCAL
				&& mParser.hasHttpDomain()) {
			info.getHostInfo().reset();
			info.getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_HTTP);
			parseStart(info, info.getHostInfo().getFrom(), false);
			return true;
			} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_HTTP
					&& info.hasUrlIp()) {
				Logger.i("<DovSource,parseNextHost,200>use url ip, " + info.getUrl(false, false));
				info.getHostInfo().reset();
				info.getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_URL);
				parseStart(info, info.getHostInfo().getFrom(), false);
				return true;
			} else if (mUrls != null && mUrls[mResolution] != null
					&& mUrls[mResolution].length != 0
					&& mCurUrl < mUrls[mResolution].length - 1) {
				// The guard above ensures this is not the last entry, so moveNext advances or
				// drops an mds entry instead of wrapping.
				moveNext();
				UrlInfo new_info = mUrls[mResolution][mCurUrl];
				new_info.getHostInfo().setDomainParser(Consts.DOMAIN_PARSER_LOCAL);
				parseStart(new_info, new_info.getHostInfo().getFrom(), false);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Results arriving after release (NO_INIT) are dropped. A -8005 timeout marker is kept instead
	 * of being overwritten. On success the host goes into the shared cache unless it came from
	 * there, and 10 is posted only if no timeout had fired. Failures chain exactly as in
	 * parseHost.
	 */
	protected void parseEnd(UrlInfo info, int err) {
		if (mState == NO_INIT)
			return;

		int parsed_error = info.getHostInfo().getError();
		if (parsed_error != -8005)
			info.getHostInfo().setError(err);

		// Serials start at 1, so -1 makes any queued timeout for this parse fail the match in
		// parseTimeout.
		info.getHostInfo().setParsedIdn(-1);
		mAsyncer.clearOption(PARSE_HOST, PARSE_HOST_TIMEOUT);

		if (info != null && err == 0) {
			if (info.getHostInfo().getDomainParser() != Consts.DOMAIN_PARSER_CACHE)
				CacheDomainParser.getInstance().append(info.getHost(),
						info.getHostInfo());

			if (parsed_error != -8005)
				mAsyncer.postOption(10);
			return;
		}

		if (parsed_error == -8005)
			return;

		if (info.getHostInfo().getFrom() != 0)
			return;

		if (parseNextHost(info))
			return;

		mAsyncer.postOption(-3, info);
	}

	/**
	 * Acts only if the message is still current: the current entry's serial must equal the one
	 * captured when the timeout was armed, and the URL must still be pending. It then cancels the
	 * lookup, marks -8005 and, for automatic parses, moves to the next fallback.
	 */
	protected void parseTimeout(Message msg) {
		ParsedHostInfo info = (ParsedHostInfo) msg.obj;
		if (info == null)
			return;

		UrlInfo urlInfo = info.mUrlInfo;
		if (mUrls == null || mUrls[mResolution] == null || mCurUrl < 0
				|| mCurUrl >= mUrls[mResolution].length)
			return;

		if (mUrls[mResolution][mCurUrl].getHostInfo().getParsedIdn() != info.mParsedIndex)
			return;

		if (urlInfo.getHostInfo().getError() != -9003)
			return;

		mParser.cancel(urlInfo);
		urlInfo.getHostInfo().setError(-8005);

		if (urlInfo.getHostInfo().getFrom() != 0)
			return;

		if (parseNextHost(urlInfo))
			return;

		mAsyncer.postOption(-3);
	}

	@Override
	public URLInfo getCurUrl() {
		if (mState == REFRESHING)
			return new URLInfo(-8004);
		else if (mState == NO_INIT)
			return new URLInfo(-8001);
		else if (mState == USER_CONFIRM)
			return new URLInfo(-8004);

		if (mUrls == null || mUrls[mResolution] == null
				|| mUrls[mResolution][mCurUrl] == null)
			return new URLInfo(-8011);

		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		URLInfo u = checkHostInfo(info, hostInfo);
		if (u == null)
			u = getUrl(info, hostInfo, false);

		SourceLog.GetNextUrlInfo lastInfo = mLog.last();
		if (lastInfo == null
				|| !(u.getCode() == -8004 || u.getCode() == -8003)) {
			if (lastInfo == null) {
				lastInfo = new SourceLog.GetNextUrlInfo();
				mLog.append(lastInfo);
				lastInfo.setNextType(getNextName(-1));
			}

			lastInfo.setError(Error.getName(u.getCode()));
			if (u.getCode() == 0)
				lastInfo.setUrlInfo("{\"host\":\"" + u.getHost() + "\",\"url\":\"" + u.getUrl() + "\"}");
		}

		return u;
	}

	@Override
	public URLInfo getNextUrl(int error, long extra) {
		if (mUrls == null || mUrls[mResolution] == null
				|| mUrls[mResolution][mCurUrl] == null)
			return new URLInfo(-8011);

		// high byte: try https flag, low byte: next type
		int nextType = getNextType(error, extra);
		// For example, a packed value of 259 (1<<8 | NEXT_HTTPS) gives trySHttps 1 and nextType 3.
		int trySHttps = nextType >> 8;
		nextType = nextType & 0xff;
		Logger.i("<DovSource,getNextUrl,322> nexttype is : " + nextType);

		SourceLog.GetNextUrlInfo lastInfo = mLog.last();
		if (lastInfo == null) {
			lastInfo = new SourceLog.GetNextUrlInfo();
			mLog.append(lastInfo);
		}

		lastInfo.setNextType(getNextName(nextType));

		// NEXT_EXIT has no case, so it reaches default and returns -8011. NEXT_RESET uses the same
		// path as NEXT_SERVER.
		switch (nextType) {
		case NEXT_CURRENT:
			return new URLInfo(-8012);
		case NEXT_SERVER:
			return getUrlFromNextServer(trySHttps);
		case NEXT_RESET:
			return getUrlFromNextServer(trySHttps);
		case NEXT_SERVICE:
			return getUrlFromNextService(trySHttps);
		case NEXT_HTTP_PARSE:
			return getUrlFromHttpDomainParser(trySHttps);
		case NEXT_LOCALD_PARSE:
			return getUrlFromLocalParser(trySHttps);
		case NEXT_ACCESSPOINT:
			return getUrlFromNextworkParse(trySHttps);
		case NEXT_UPDATE:
			return getUrlFromUpdate(trySHttps);
		case NEXT_HTTPS:
			return getUrlFromCurrentHttps(trySHttps);
		case NEXT_URL_PARSE:
			return getUrlFromUrlParse(trySHttps);
		case NEXT_HTTP:
			return getUrlFromCurrentHttp(trySHttps);
		default:
			return new URLInfo(-8011);
		}
	}

	/**
	 * Keeps the same host and address and only records whether HTTPS has now been tried before
	 * rebuilding the URL.
	 */
	private URLInfo getUrlFromCurrentHttps(int nextTryHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.setTryedHttps(nextTryHttps == 0 ? false : true);
		return getUrl(info, hostInfo, false);
	}

	/**
	 * Clears the HTTPS-tried flag and asks for the URL with forceHttp set.
	 */
	private URLInfo getUrlFromCurrentHttp(int nextTryHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.setTryedHttps(false);
		return getUrl(info, hostInfo, true);
	}

	/**
	 * Moves to another candidate, wrapping on the last. A literal IP is answered at once, and any
	 * other host starts a parse and returns pending.
	 */
	private URLInfo getUrlFromNextService(int nextTryHttps) {
		if (moveNext() != 0)
			return new URLInfo(-8011);

		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.reset();
		hostInfo.setTryedHttps(nextTryHttps == 0 ? false : true);
		if (info.isIP())
			return getUrl(info, hostInfo, false);

		parseStart(info, NEXT_SERVER, false);
		return new URLInfo(-8004);
	}

	/**
	 * Restarts resolution of the current host with the HTTP domain parser; the player gets -8004
	 * until parseEnd finishes.
	 */
	private URLInfo getUrlFromHttpDomainParser(int nextTryHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.reset();
		hostInfo.setTryedHttps(nextTryHttps == 0 ? false : true);
		hostInfo.setDomainParser(Consts.DOMAIN_PARSER_HTTP);
		parseStart(info, NEXT_SERVER, false);
		return new URLInfo(-8004);
	}

	/**
	 * Same as the HTTP variant, but with the local parser.
	 */
	private URLInfo getUrlFromLocalParser(int nextTryHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.reset();
		hostInfo.setTryedHttps(nextTryHttps == 0 ? false : true);
		hostInfo.setDomainParser(Consts.DOMAIN_PARSER_LOCAL);
		parseStart(info, NEXT_SERVER, false);
		return new URLInfo(-8004);
	}

	/**
	 * Picks the first non-negative network type from the parser that this host has not used yet.
	 * If none is left, it returns -8011 without starting a parse.
	 */
	private URLInfo getUrlFromNextworkParse(int nextTryHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		int[] netAccess = mParser.getUsedNetwork();
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.setTryedHttps(nextTryHttps == 0 ? false : true);

		int netType = -1;
		for (int type : netAccess) {
			if (type >= 0 && !hostInfo.isUsedNetwork(type)) {
				netType = type;
				break;
			}
		}

		if (netType == -1) {
			return new URLInfo(-8011);
		}

		hostInfo.reset();
		hostInfo.setNetworkType(netType);
		parseStart(info, NEXT_SERVER, false);
		return new URLInfo(-8004);
	}

	/**
	 * mState is set to REFRESHING first, so getCurUrl reports pending during the refresh. On
	 * success the state stays REFRESHING and only setDataSource sets SETTINGED again. On failure
	 * the previous state is restored and -8001 returned.
	 */
	private URLInfo getUrlFromUpdate(int nextTryHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		int oldState = mState;
		mState = REFRESHING;
		if (mRefresher != null && mRefresher.refreshUrl(mKey) == 0) {
			mCurUrl = 0;
			return new URLInfo(-8004);
		}

		mState = oldState;
		return new URLInfo(-8001);
	}

	/**
	 * Steps the host to its next resolved address, then builds the URL from it.
	 */
	private URLInfo getUrlFromNextServer(int nextTryHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.setTryedHttps(nextTryHttps == 0 ? false : true);
		hostInfo.next();
		return getUrl(info, hostInfo, false);
	}

	/**
	 * Restarts resolution using the IP carried in the URL itself.
	 */
	private URLInfo getUrlFromUrlParse(int nextTryHttps) {
		Logger.w("<VodSource,getUrlFromUrlParse,433>use url ip");
		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		hostInfo.reset();
		hostInfo.setTryedHttps(nextTryHttps == 0 ? false : true);
		hostInfo.setDomainParser(Consts.DOMAIN_PARSER_URL);
		parseStart(info, NEXT_SERVER, false);
		return new URLInfo(-8004);
	}

	/**
	 * A URL is produced only for a host whose error is 0; every other state gives -8011.
	 */
	private URLInfo getUrl(UrlInfo info, HostInfo hostInfo, boolean forceHttp) {
		if (hostInfo.getError() == 0) {
			URLInfo u = new URLInfo(0);
			u.setHost(info.getHost());
			u.setUrl(info.getUrl(true, forceHttp));
			u.setNetPoint(hostInfo.getAccessPoint());
			return u;
		} else {
			return new URLInfo(-8011);
		}
	}

	/**
	 * Returns null when the host is resolved, or when its parser index is outside 0..3, so
	 * getCurUrl falls back to getUrl. Otherwise it walks up the parser levels to the first one
	 * mParser has; past level 3 it moves to the next candidate and starts again at 1. For example,
	 * from level 1 with level 2 available, it resets the host, parses with level 2 after 3000 ms
	 * and returns -8004.
	 */
	private URLInfo checkHostInfo(UrlInfo info, HostInfo hostInfo) {
		if (hostInfo.getError() == -9003) {
			return new URLInfo(-8004);
		} else if (hostInfo.getError() != 0) {
			// walk the parser levels; after the last one move on to the next url
			int i = hostInfo.getDomainParser();
			int toParser = -1;
			while (i < 4 && i >= 0) {
				if (i == 3) {
					int err = moveNext();
					if (err == 0) {
						i = 1;
						toParser = i;
					}
				} else {
					toParser = i + 1;
				}

				if (mParser.hasParser(toParser))
					break;

				i++;
			}

			if (toParser >= 0) {
				// Read again because moveNext may have changed mCurUrl.
				UrlInfo target = mUrls[mResolution][mCurUrl];
				target.getHostInfo().reset();
				target.getHostInfo().setDomainParser(toParser);
				parseStart(target, NEXT_SERVER, true);
				return new URLInfo(-8004);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Bit 0 of extra flags the same file id and bit 1 a 206 response, so extra 3 sets both.
	 * mRetryCount is cleared on every call and raised only by -8007. Consecutive -8007 errors
	 * therefore retry the current URL at counts 0, 1 and 2, and move to the next server at 3.
	 */
	int getNextType(int error, long extra) {
		boolean sameFileId = (extra & 1) != 0;
		boolean is206 = ((extra >> 1) & 1) != 0;
		int[] type = new int[]{-1, -1};
		UrlInfo info = mUrls[mResolution][mCurUrl];
		HostInfo hostInfo = info.getHostInfo();
		int retryCount = mRetryCount;
		mRetryCount = 0;
		// only some errors keep the https choice of the current host
		boolean keepHttps = false;
		switch (error) {
		case -1482175992:
		case -1482175736:
			type[0] = NEXT_SERVICE;
			break;
		case -909194488:
			type[0] = NEXT_EXIT;
			break;
		case -875574520:
			getNextTypeFromHttp404(info, is206, type);
			keepHttps = true;
			break;
		case -858797304:
		case -808465656:
			getNextTypeFromHttp403(info, sameFileId, is206, type);
			keepHttps = true;
			break;
		case -825242872:
			if (is206) {
				type[0] = NEXT_EXIT;
			} else {
				type[0] = NEXT_HTTPS;
			}
			break;
		case -8009:
		case -8008:
		case -8006:
			getNextTypeFromReset(info, type);
			keepHttps = true;
			break;
		case -8007:
			if (retryCount >= 3) {
				type[0] = NEXT_SERVER;
			} else {
				type[0] = NEXT_CURRENT;
				mRetryCount = retryCount + 1;
			}
			break;
		case -8010:
			if (info.isHttps()) {
				type[0] = NEXT_HTTP;
			} else if (hostInfo.tryedHttps()) {
				type[0] = NEXT_SERVICE;
			} else {
				type[0] = NEXT_SERVER;
			}
			break;
		case -8005:
		default:
			type[0] = NEXT_SERVER;
			break;
		}

		// HTTPS is forced only for the error groups that set keepHttps, and only if this host
		// already tried it.
		boolean forceHttps = keepHttps && hostInfo.tryedHttps();
		return checkRealizable(type[0], type[1], error, forceHttps);
	}

	/**
	 * Replaces a chosen strategy that cannot run, in order, so later checks see earlier
	 * substitutions. For example, NEXT_SERVER with no further address falls to first_type
	 * NEXT_HTTP_PARSE. Without an HTTP domain parser that becomes NEXT_URL_PARSE, and without a
	 * URL IP it becomes NEXT_SERVICE. On the last candidate with a non-timeout error, that becomes
	 * NEXT_EXIT. The flag is packed above the type.
	 */
	private int checkRealizable(int type, int first_type, int error, boolean onlyHttps) {
		UrlInfo info = mUrls[mResolution][mCurUrl];
		int trySHttps = onlyHttps ? 1 : 0;
		if (type == NEXT_HTTPS)
			trySHttps = 1;

		if (type == NEXT_ACCESSPOINT && (mNetworkMgr == null || mNetworkMgr.getNetworksCount() == 1))
			type = NEXT_SERVER;

		if (type == NEXT_SERVER && info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_CACHE) {
			type = NEXT_LOCALD_PARSE;
			trySHttps = info.getHostInfo().tryedHttps() ? 1 : 0;
		}

		if (type == NEXT_SERVER && !info.getHostInfo().canNext()) {
			if (first_type != -1) {
				type = first_type;
			} else {
				type = NEXT_SERVICE;
			}
		}

		if (type == NEXT_HTTP_PARSE && (!mParser.hasHttpDomain() || info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_HTTP)) {
			type = NEXT_URL_PARSE;
		}

		if (type == NEXT_URL_PARSE && !(info.hasUrlIp() && info.getHostInfo().getDomainParser() != Consts.DOMAIN_PARSER_URL)) {
			type = first_type != -1 ? first_type : NEXT_SERVICE;
		}

		// On the last url, a timeout (-8005) lets moveNext wrap to the first url. Any other error
		// ends playback.
		if (type == NEXT_SERVICE && mCurUrl == mUrls[mResolution].length - 1) {
			if (error != -8005)
				type = NEXT_EXIT;
		}
		return (trySHttps << 8) | type;
	}

	/**
	 * Same file id together with 206 asks for a refresh and keeps the cached host. Otherwise the
	 * cache entry is removed, and plain HTTP that never tried HTTPS tries it. When HTTPS was used,
	 * the choice follows the parser ladder: cache goes to the local parser, while local, HTTP and
	 * URL parsers go to the next server, each with its next parser as second choice.
	 */
	private int getNextTypeFromHttp403(UrlInfo info, boolean sameFileId, boolean is206, int[] type) {
		int parseType = info.getHostInfo().getDomainParser();
		if (sameFileId && is206) {
			type[0] = NEXT_UPDATE;
		} else {
			CacheDomainParser.getInstance().remove(info.getHost());
			if (info.isHttps() || info.getHostInfo().tryedHttps()) {
				if (parseType == Consts.DOMAIN_PARSER_CACHE) {
					type[0] = NEXT_LOCALD_PARSE;
				} else if (parseType == Consts.DOMAIN_PARSER_LOCAL) {
					type[0] = NEXT_SERVER;
					type[1] = NEXT_HTTP_PARSE;
				} else if (parseType == Consts.DOMAIN_PARSER_HTTP) {
					type[0] = NEXT_SERVER;
					type[1] = NEXT_URL_PARSE;
				} else if (parseType == Consts.DOMAIN_PARSER_URL) {
					type[0] = NEXT_SERVER;
				} else {
					type[0] = NEXT_SERVICE;
				}
			} else {
				type[0] = NEXT_HTTPS;
			}
		}
		return 0;
	}

	/**
	 * Uses the same ladder as the 403 helper, but tries HTTPS first only when the response was not
	 * 206.
	 */
	private int getNextTypeFromHttp404(UrlInfo info, boolean is206,
			int[] type) {
		CacheDomainParser.getInstance().remove(info.getHost());
		if (!is206 && !info.isHttps() && !info.getHostInfo().tryedHttps()) {
			type[0] = NEXT_HTTPS;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_CACHE) {
			type[0] = NEXT_LOCALD_PARSE;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_LOCAL) {
			type[0] = NEXT_SERVER;
			type[1] = NEXT_HTTP_PARSE;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_HTTP) {
			type[0] = NEXT_SERVER;
			type[1] = NEXT_URL_PARSE;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_URL) {
			type[0] = NEXT_SERVER;
		} else {
			type[0] = NEXT_SERVICE;
		}
		return 0;
	}

	/**
	 * Tries HTTPS first whenever it was not used, whatever the response code, and then follows the
	 * same parser ladder.
	 */
	private int getNextTypeFromReset(UrlInfo info, int[] type) {
		CacheDomainParser.getInstance().remove(info.getHost());
		if (!info.isHttps() && !info.getHostInfo().tryedHttps()) {
			type[0] = NEXT_HTTPS;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_CACHE) {
			type[0] = NEXT_LOCALD_PARSE;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_LOCAL) {
			type[0] = NEXT_SERVER;
			type[1] = NEXT_HTTP_PARSE;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_HTTP) {
			type[0] = NEXT_SERVER;
			type[1] = NEXT_URL_PARSE;
		} else if (info.getHostInfo().getDomainParser() == Consts.DOMAIN_PARSER_URL) {
			type[0] = NEXT_SERVER;
		} else {
			type[0] = NEXT_SERVICE;
		}
		return 0;
	}

	/**
	 * Stored only when no table exists yet or the index is below the number of resolutions;
	 * mCurUrl is kept as it was.
	 */
	public void setResolution(int resolution) {
		if (mUrls == null || resolution < mUrls.length)
			mResolution = resolution;
	}

	public void setRefresh(UrlRefresh refresh) {
		mRefresher = refresh;
	}

	/**
	 * NO_INIT makes parseEnd drop late results and getCurUrl report -8001. The refresher, parser
	 * and log are kept.
	 */
	public void release() {
		mState = NO_INIT;
		mUrls = null;
		mCurUrl = 0;
		mResolution = 0;
		mUrlTime = 0;
		mLoopCount = 0;
		mKey = 0;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Attaches the parser's log before returning the shared log object.
	 */
	public SourceLog getLog() {
		mLog.setHostParse(mParser.getLog());
		return mLog;
	}

	public String getNextName(int type) {
		switch (type) {
		case NEXT_CURRENT:
			return "NEXT_CURRENT";
		case NEXT_SERVER:
			return "NEXT_SERVER";
		case NEXT_SERVICE:
			return "NEXT_SERVICE";
		case NEXT_HTTP_PARSE:
			return "NEXT_HTTP_PAESE";
		case NEXT_LOCALD_PARSE:
			return "NEXT_LOCALD_PARSE";
		case NEXT_ACCESSPOINT:
			return "NEXT_ACCESSPOINT";
		case NEXT_UPDATE:
			return "NEXT_UPDATE";
		case NEXT_HTTPS:
			return "NEXT_HTTPS";
		case NEXT_HTTP:
			return "NEXT_HTTP";
		case NEXT_URL_PARSE:
			return "NEXT_URL_PARSE";
		case NEXT_RESET:
			return "NEXT_RESET";
		case INIT_CURRENT:
			return "INIT_CURRENT";
		case NEXT_EXIT:
			return "NEXT_EXIT";
		default:
			return "NONAME";
		}
	}

	/**
	 * INIT_CURRENT shares -1 with NO_INIT; it appears only as a log label in getNextName.
	 */
	public static final int SETTINGED = 0;
	public static final int REFRESHING = 2;
	public static final int USER_CONFIRM = 3;
	public static final int INIT_CURRENT = -1;
	public static final int NO_INIT = -1;

	/**
	 * Strategy codes 0 to 11 fit the low byte of checkRealizable's packed result. NEXT_SERVER (1)
	 * also serves as the non-zero from value that stops automatic chaining.
	 */
	public static final int NEXT_SERVICE = 0;
	public static final int NEXT_SERVER = NEXT_SERVICE + 1;
	public static final int NEXT_ACCESSPOINT = NEXT_SERVER + 1;
	public static final int NEXT_HTTPS = NEXT_ACCESSPOINT + 1;
	public static final int NEXT_UPDATE = NEXT_HTTPS + 1;
	public static final int NEXT_EXIT = NEXT_UPDATE + 1;
	public static final int NEXT_HTTP_PARSE = NEXT_EXIT + 1;
	public static final int NEXT_RESET = NEXT_HTTP_PARSE + 1;
	public static final int NEXT_LOCALD_PARSE = NEXT_RESET + 1;
	public static final int NEXT_CURRENT = NEXT_LOCALD_PARSE + 1;
	public static final int NEXT_HTTP = NEXT_CURRENT + 1;
	public static final int NEXT_URL_PARSE = NEXT_HTTP + 1;

	protected static final int PARSE_HOST = 1;
	protected static final int PARSE_HOST_TIMEOUT = -2;
	protected static final int REFRESH_URL_TIMEOUT = -4;

	private UrlRefresh mRefresher;
	private Asyncer mAsyncer;
	/**
	 * Indexed [resolution][candidate]. setDataSource rebuilds it and removeCurUrl trims rows, both
	 * under mLocker.
	 */
	private UrlInfo[][] mUrls;
	private int mCurUrl = 0;
	private int mResolution = 0;
	private long mUrlTime = 0;
	private int mLoopCount = 0;
	private Handler mHandler;
	/**
	 * Source of parse serials, starting at 1 and increasing with each parseStart.
	 */
	private int mParsedIdn = 1;
	private HostParser mParser;
	private long mKey;
	private NetworkMgr mNetworkMgr;
	private int mState = NO_INIT;
	private Object mLocker = new Object();
	private SourceLog mLog = new SourceLog();
	private int mRetryCount = 0;

	/**
	 * Pairs a URL with the parse serial captured when its timeout was armed, so parseTimeout can
	 * ignore timeouts that outlived their parse.
	 */
	public static final class ParsedHostInfo {
		public ParsedHostInfo(UrlInfo info, int idn) {
			mUrlInfo = info;
			mParsedIndex = idn;
		}

		protected UrlInfo mUrlInfo;
		protected int mParsedIndex;

	}
}
