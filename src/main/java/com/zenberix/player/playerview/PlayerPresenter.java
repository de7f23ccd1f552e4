/*
 * Coordinates video playback between a player view, a metadata loader and a statistics collector.
 * Callers configure the partner and host with initPartner, choose a source with initVideoUrl (a
 * local URL) or initVideoSerial (a video id plus token), then call playVideo. For a remote id, the
 * first playVideo asks the loader for a VideoItem, and onSuccess stores it, picks a definition and
 * tells the view it is loaded; a later playVideo then prepares or starts the view. The stream URL
 * comes from the play item for the current definition and the CDN entry at mCdnIndex, which
 * switchCDN rotates. Player callbacks update the prepared flag and forward events to
 * ActionStatistics, while a background thread pings the current CDN host to report its resolved
 * IP.
 */
package com.zenberix.player.playerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.networkv2.HttpException;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import com.zenberix.player.BJFileLog;
import com.zenberix.wzzbvideoplayer.bean.CDNInfo;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
import com.zenberix.player.bean.ReportInfo;
import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.playerview.stat.ActionStatistics;
import com.zenberix.player.utils.Utils;

import java.net.URI;

/**
 * Also serves as the callback for its own loader requests, so the onSuccess and onFailure methods
 * below receive the results of the load calls made in playVideo.
 */
public class PlayerPresenter implements IPlayerViewContact.IPlayer,
        PlayerInfoLoader.OnVideoInfoCallback<VideoItem>{
    private IPlayerViewContact.PlayerView mPlayerView;
    private PlayerInfoLoader mInfoLoader;

    /**
     * A non-null URL with a zero video id means local playback; see isPlayLocalVideo and the first
     * branch of playVideo.
     */
    private String mInitUrl;
    private long mPartenerId;
    private long mVideoId;

    //优化播放
    private boolean isPrepared = false;
    // 视频内容清晰度是否改变，影响是否续播
    private boolean mNeedVideoRate = false;
    // 视频清晰度
    private int mVideoDefinition = 0;
    // 当前播放使用的CDN线路
    private int mCdnIndex = 0;
    // 视频流码率
    private int mVideoRate = 0;
    // 用户区分 token
    private long mSerialID;
    /**
     * Passed to the loader as the sign or token; playVideo throws if it is null or blank when a
     * remote id is set.
     */
    private String specialToken = null;
    // 回看房间号，直播生成的回看房间号
    private String playBackRoomNumber = null;

    // TAG全局变量来区分是视频model的用户还是测试老师
    private int curUserOrigin = 0;

    // 标识是否是CDN轮询后又从头开始了
    private boolean isSwitchRound = false;

    /**
     * Null until a load succeeds or a local item is built; whether it is null decides if playVideo
     * starts a load or prepares playback.
     */
    private VideoItem mVideoItem;
    /**
     * Always within 0 to 2 once initPartner has run, and passed to every loader request.
     */
    private int mDeploy;
    private ActionStatistics mActionStatistics;
    /**
     * Kept so that a list set before loading still replaces the server's section list when
     * onSuccess arrives.
     */
    private SectionItem[] mCustomSectionList;
    private String userNumber;
    private String timestamp;
    private String isEncrypted;
    private String expiresIn;
    private String partnerId;
    private String uaString;
    /**
     * Selects which loader.load overload playVideo uses: the signed one with user number,
     * timestamp and expiry, or the short one with a serial id.
     */
    private boolean isSignMode = true;

    /**
     * The loader is not created here; initPartner or setInfoLoader must run before playVideo for a
     * remote id.
     */
    public PlayerPresenter(IPlayerViewContact.PlayerView mPlayerView,
            ActionStatistics actionStatistics) {
        this.mPlayerView = mPlayerView;
        this.mActionStatistics = actionStatistics;
    }

    /**
     * Returns per-source state to defaults before a new source: definition 1, CDN index 0, not
     * prepared, no item. It leaves mNeedVideoRate, isSwitchRound, mCustomSectionList,
     * curUserOrigin, uaString and mDeploy unchanged.
     */
    private void resetParams() {
        mVideoDefinition = 1;
        mCdnIndex = 0;
        mVideoRate = 0;
        mPartenerId = 0;
        mVideoId = 0;
        mSerialID = 0;
        userNumber = null;
        timestamp = null;
        isEncrypted = null;
        expiresIn = null;
        partnerId = null;
        specialToken = null;
        mInitUrl = null;
        isPrepared = false;
        mVideoItem = null;
        specialToken = null;
    }

    public void setInfoLoader(PlayerInfoLoader infoLoader) {
        this.mInfoLoader = infoLoader;
    }

    @Override
    public void initPartner(long partnerId, String host, int deploy) {
        // Clamps deploy to 0..2, for example 5 becomes 2 and -1 becomes 0, before the statistics
        // module is initialised with it.
        this.mDeploy = Math.max(0, Math.min(2, deploy));
        mActionStatistics.initHubble(mDeploy);
        // Replaces any loader set earlier, so initUAString has to run after this for the UA string
        // to reach the new loader.
        mInfoLoader = new PlayerInfoLoader(partnerId, host);
    }

    @Override
    public void initUAString(String uaString) {
        this.uaString = uaString;
        // The loader may not exist yet; the value is still stored so getUaString can return it.
        if (mInfoLoader != null) {
            mInfoLoader.setUaString(uaString);
        }
    }

    public String getUaString() {
        // Returns an empty string rather than null when no UA has been set.
        return uaString == null ? "" : uaString;
    }

    @Override
    public void initVideoUrl(String url) {
        // Resetting first clears any video id, so after this call playVideo takes the local-URL
        // path.
        resetParams();
        this.mInitUrl = url;
    }

    @Override
    public void setUserInfo(String userInfo) {
        mActionStatistics.onUserInfo(userInfo);
    }

    @Override
    public void setReportInfo(ReportInfo reportInfo) {
        mActionStatistics.onReportInfo(reportInfo);
    }

    @Override
    public synchronized void initVideoSerial(long videoID, String sign, String
            userNumber, String timestamp, String expiresIn, String isEncrypted,
                                String partnerId) {
        // Reset runs first, so the definition starts at 1 and is later replaced in onSuccess by
        // the server's playback default.
        resetParams();
        mSerialID = 0;
        this.mVideoId = videoID;
        this.userNumber = userNumber;
        this.timestamp = timestamp;
        this.expiresIn = expiresIn;
        this.partnerId = partnerId;
        this.specialToken = sign;
        this.isEncrypted = isEncrypted;
        this.isSignMode = true;
    }

    @Override
    public synchronized void initVideoSerial(long videoID, String sign,
                                int playedDefinition) {
        // Stores the caller's definition after the reset, but onSuccess overwrites it with the
        // server's playbackDefDefinition once the item loads.
        resetParams();
        mSerialID = 0;
        this.mVideoId = videoID;
        this.specialToken = sign;
        this.mVideoDefinition = playedDefinition;
        this.isSignMode = false;
    }

    /**
     * If an item is already loaded, the list is applied at once and the view is re-notified with a
     * null error (success); otherwise it waits in mCustomSectionList for onSuccess.
     */
    public void setCustomSectionList(SectionItem[] sectionList) {
        mCustomSectionList = sectionList;
        if (mVideoItem != null) {
            mVideoItem.sectionList = sectionList;
            mPlayerView.onVideoLoaded(null);
        }
    }

    @Override
    public void playVideo() {
        // Three cases apply without an item: build a local item from the URL, report that no video
        // was found, or start a remote load.
        if (mVideoItem == null) { // not parsed cdn info, click the manual play button
            if (mVideoId == 0 && mInitUrl != null) {
                // The local item has one CDN entry, so the statistics get "unknown" as the CDN and
                // 0 as the size.
                mVideoItem = makeLocalVideoItem(mInitUrl);
                mPlayerView.onVideoLoaded(null);
                // start initialization of stats
                mActionStatistics.onVideoInited(null,
                        mVideoDefinition, mVideoRate, "unknown", 0);
            } else if (mVideoId == 0) {
                // Neither an id nor a URL was set, so the view gets an error instead of a load.
                mPlayerView.onVideoLoaded(new HttpException(-1, "未找到相关视频"));
            } else {
                // The remote path needs a loader from initPartner or setInfoLoader; without one
                // this throws instead of loading.
                if (mInfoLoader == null) {
                    throw new IllegalStateException("还未初始化合作方 ID");
                }
                if (specialToken == null || specialToken.trim().equals("")) {
                    throw new IllegalStateException("视频token不正确(当前值为null或空白字符串)");
                }
                if (!isSignMode) {
                    mInfoLoader.load(mVideoId, mSerialID, mDeploy, specialToken, this);
                } else {
                    mInfoLoader.load(mDeploy, mVideoId, specialToken, userNumber,
                            timestamp, expiresIn,
                            isEncrypted, partnerId, this);
                }
                // The view shows its loading state; the outcome arrives later through onSuccess or
                // onFailure on this object.
                mPlayerView.onVideoLoading();
            }
        } else { // being parsed already, cdn info is ready.
            // Once an item exists, a prepared player is simply resumed; otherwise stats are
            // initialised and asynchronous preparation begins.
            if (isPrepared) {
                Log.d("PlayerPresenter", "is prepared will call start");
                BJFileLog.d(PlayerPresenter.class, "PlayerPresenter", "is prepared will call start");
                mPlayerView.start();
            } else {
                Log.d("PlayerPresenter", "not prepared will call prepareAsync");
                BJFileLog.d(PlayerPresenter.class, "PlayerPresenter", "not prepared will call prepareAsync");
                // start initialization of stats
                PlayItem playItem = getPlayItem();

                // mCdnIndex indexes the list directly here; switchCDN keeps it below the list
                // length and a definition change resets it to 0.
                String selectedCDN = String.valueOf(playItem.cdnList[mCdnIndex].cdn);
                mActionStatistics.onVideoInited(mVideoItem, mVideoDefinition, mVideoRate,
                        selectedCDN, playItem.size);
                mPlayerView.prepareAsync();
            }
        }
    }

    @Override
    public boolean isPlayLocalVideo() {
        // Local means no positive video id and an initial URL present, which is the state
        // initVideoUrl leaves.
        return mVideoId <= 0 && mInitUrl != null;
    }

    @Override
    public void pauseVideo() {
        mPlayerView.pause();
    }

    @Override
    public void onVideoRate(boolean isOnVideoRate) {
        this.mNeedVideoRate = isOnVideoRate;
    }

    @Override
    public boolean needVideoRate() {
        return mNeedVideoRate;
    }

    @Override
    public void setVideoDefinition(int definition) {
        // Acts only on a real change: marks mNeedVideoRate, restarts at the first CDN and clears
        // isPrepared so the next playVideo prepares the new stream instead of resuming.
        if (definition != mVideoDefinition) {
            onVideoRate(true);
            mVideoDefinition = definition;
            mCdnIndex = 0;
            isPrepared = false;
            // getPlayItem dereferences playInfo, so it is only called when an item with play info
            // exists; otherwise a size of 0 is reported.
            PlayItem playItem = mVideoItem == null || mVideoItem.playInfo == null ? null : getPlayItem();
            mActionStatistics.onSetDefinition(definition, playItem == null ? 0 :
                    playItem.size);
        }
    }

    @Nullable
    @Override
    public VideoItem getVideoItem() {
        return mVideoItem;
    }

    @Nullable
    @Override
    public String getSelectedVideoUrl() {
        // Returns null when no item or CDN list exists. The modulo keeps the index in range, e.g.
        // index 4 with 3 entries picks entry 1. Stats receive the entry's url, while the caller
        // gets Utils.decodeUrl of its enc_url.
        String videoUrl = null;
        if (mVideoItem != null) {
            PlayItem playItem = getPlayItem();
            if (playItem != null && playItem.cdnList != null) {
                CDNInfo cdnInfo = playItem.cdnList[mCdnIndex % playItem.cdnList.length];
                if (cdnInfo != null) {
                    mActionStatistics.onSelectVideoUrl(cdnInfo.url);
                }
                videoUrl = cdnInfo != null ? Utils.decodeUrl(cdnInfo.enc_url) : null;
            }
        }
        return videoUrl;
    }

    @Nullable
    @Override
    public SectionItem nextSection() {
        // Finds the current video in the section list and returns the following entry, e.g. ids
        // [10, 11, 12] with current 11 give 12. Null results when there are fewer than two
        // sections, the current id is absent, or it is last.
        SectionItem nextSectionItem = null;

        if (mVideoItem == null || mVideoItem.sectionList == null ||
                mVideoItem.sectionList.length <= 1) {
            return nextSectionItem;
        }

        for (int i = 0; i < mVideoItem.sectionList.length; i++) {
            SectionItem item = mVideoItem.sectionList[i];
            if (item.videoId == mVideoItem.videoId) {
                if (i < mVideoItem.sectionList.length - 1) {
                    nextSectionItem = mVideoItem.sectionList[i + 1];
                }
                break;
            }
        }
        return nextSectionItem;
    }

    @Override
    public boolean switchCDN() {
        if (mVideoItem != null) {
            PlayItem playItem = getPlayItem();
            if (playItem != null && playItem.cdnList != null && playItem.cdnList.length != 0) {
                int newCdnIndex = mCdnIndex + 1;
                newCdnIndex = newCdnIndex % playItem.cdnList.length;

                // 如果 下标和轮询后还是之前的值，那么将标识设置为true
                if (newCdnIndex == mCdnIndex) {
                    isSwitchRound = true;
                } else {
                    mCdnIndex = newCdnIndex;

                    // 如果一轮切换完了，那么将标识设置为true
                    if (newCdnIndex == 0) {
                        isSwitchRound = true;
                    }

                    mActionStatistics.onSwitchCDN(playItem.cdnList[newCdnIndex].cdn);
                    if (mPlayerView != null) {
                        mPlayerView.onSwitchCDN(playItem.cdnList[newCdnIndex].cdn);
                    }
                    // The chosen host has changed, so its IP is measured again and reported.
                    updateCdnIp();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the loader for the CDN IP as a string and forwards it to the statistics; failures are
     * only logged.
     */
    private void updateNewCdnIp() {
        mInfoLoader.updateCNDIp(new PlayerInfoLoader.OnVideoInfoCallback<String>() {
            @Override
            public void onFailure(HttpException error) {
                BJFileLog.d(PlayerPresenter.class, "PlayerPresenter", "updateNewCdnIp failed" + error
                        .toString());
            }

            @Override
            public void onSuccess(String data) {
                mActionStatistics.onNewUpdateCdnIp(data);
            }
        });
    }

    @Override
    public int getVideoDefinition() {
        return mVideoDefinition;
    }

    @Override
    public boolean isCDNSwitchRound() {
        return isSwitchRound;
    }

    @Override
    public int getVideoRate() {
        return mVideoRate;
    }

    /**
     * Maps definition 0..4 to low, high, superHD, 720p and 1080p. If that slot is empty it falls
     * back from the highest to the lowest quality, e.g. definition 2 with superHD missing and
     * 1080p present returns 1080p. mVideoItem and playInfo must be non-null, and the result is
     * null only if every slot is empty.
     */
    public PlayItem getPlayItem() {
        PlayItem tempPlayItem = null;
        if (mVideoDefinition == 0) {
            tempPlayItem = mVideoItem.playInfo.low;
        } else if (mVideoDefinition == 1) {
            tempPlayItem = mVideoItem.playInfo.high;
        } else if (mVideoDefinition == 2) {
            tempPlayItem = mVideoItem.playInfo.superHD;
        } else if (mVideoDefinition == 3) {
            tempPlayItem = mVideoItem.playInfo._720p;
        } else if (mVideoDefinition == 4) {
            tempPlayItem = mVideoItem.playInfo._1080p;
        }
        if (tempPlayItem == null) {
            //给tempPlayItem赋值是为了避免一些问题,1080，720，超清，高清，标清
            //防止某些情况下没有达到很细粒度的低码率，保证下面不置空
            tempPlayItem = mVideoItem.playInfo._1080p;
            if (tempPlayItem == null) {
                tempPlayItem = mVideoItem.playInfo._720p;
                if (tempPlayItem == null) {
                    tempPlayItem = mVideoItem.playInfo.superHD;
                    if (tempPlayItem == null) {
                        tempPlayItem = mVideoItem.playInfo.high;
                        if (tempPlayItem == null) {
                            tempPlayItem = mVideoItem.playInfo.low;
                        }
                    }
                }
            }
        }
        return tempPlayItem;
    }

    @Override
    public void onPrepared() {
        // With this set, the next playVideo calls start on the view instead of prepareAsync.
        isPrepared = true;
    }

    @Override
    public void onUpdatePlayPosition(int position) {
        mActionStatistics.onUpdatePlayPosition(position);
    }

    @Override
    public void onUpdateDuration(int duration) {
        mActionStatistics.onDuration(duration);
    }

    @Override
    public void onError(int errorID, int extra) {
        // Clearing the flag makes a retry through playVideo prepare the stream again rather than
        // call start on a failed player.
        isPrepared = false;
        mActionStatistics.onError(errorID, extra);
    }

    @Override
    public void onCompletion() {
        // play complete, reset the prepared status
        isPrepared = false;
        mActionStatistics.onComplete();
    }

    @Override
    public void onSeekTo(int position) {
        // A seek is treated as proof the player is prepared, so a following playVideo only
        // resumes.
        isPrepared = true;
        mActionStatistics.onSeekTo(position);
    }

    @Override
    public void onBufferingUpdate(int max, int percent) {
        mActionStatistics.onBufferingUpdate(max, percent);
    }

    @Override
    public void onBufferingBlock() {
        mActionStatistics.onBufferingBlock();
    }

    @Override
    public void onCaton(String blockTime) {

    }

    @Override
    public void onSetRate(int rate) {
        // The stored rate is included when later onVideoInited calls report the stream.
        mVideoRate = rate;
        mActionStatistics.onSetVideoRate(rate);
    }

    @Override
    public void onPlay(int currentPosition) {
        mActionStatistics.onPlay(currentPosition);
    }

    @Override
    public void onPause() {
        mActionStatistics.onPause();
    }

    @Override
    public void onDestroy() {
        mActionStatistics.onDestroy();
        // Cancels any outstanding loader request; the loader may not exist if initPartner was
        // never called.
        if (mInfoLoader != null) {
            mInfoLoader.cancel();
        }
    }

    @Override
    public void onIjkCaton() {
        mActionStatistics.onIjkCaton();
    }

    @NonNull
    private VideoItem makeLocalVideoItem(String url) {
        VideoItem videoItem = new VideoItem();
        videoItem.videoId = Integer.MIN_VALUE;
        videoItem.videoInfo = new SectionItem();
        videoItem.videoInfo.videoId = videoItem.videoId;
        videoItem.videoInfo.title = url;
        videoItem.playInfo = new VideoItem.PlayInfo();
        videoItem.playInfo.low = new PlayItem();
        videoItem.playInfo.low.cdnList = new CDNInfo[1];
        CDNInfo cdnInfo = new CDNInfo();
        cdnInfo.enc_url = url;
        videoItem.playInfo.low.cdnList[0] = cdnInfo;
        return videoItem;
    }

    @Override
    public void onFailure(HttpException httpException) {
        // mVideoItem stays null, so a later playVideo starts a fresh load.
        mPlayerView.onVideoLoaded(httpException);
        Log.e("PlayerPresenter", "load video info failure " + httpException.getMessage());
        BJFileLog.e(PlayerPresenter.class, "PlayerPresenter", "load video info failure " + httpException.getMessage());
    }

    @Override
    public synchronized void onSuccess(VideoItem videoItem) {
        // A response for a different id, for example one requested before initVideoSerial switched
        // videos, is ignored; both methods are synchronized so the id check and store cannot
        // interleave with a re-init.
        if (mVideoId != videoItem.videoId) {
            Log.w("PlayerPresenter", "videoId not match");
        } else {
            this.mVideoItem = videoItem;

            // 判断清晰度
            if (curUserOrigin == 0) {
                // The server's default playback definition replaces whatever the caller passed in
                // initVideoSerial.
                mVideoDefinition = Utils.getVideoDefinitionFromString(videoItem
                        .playbackDefDefinition);
            } else {
                mVideoDefinition = Utils.getVideoDefinitionFromString(videoItem
                        .playbackDefDefinition);
            }

            //init stats
            PlayItem playItem = getPlayItem();

            // mCdnIndex is 0 here after the reset, so the first CDN of the chosen play item is
            // reported.
            String selectedCDN = String.valueOf(playItem.cdnList[mCdnIndex].cdn);
            mActionStatistics.onVideoInited(mVideoItem, mVideoDefinition, mVideoRate,
                    selectedCDN, playItem.size);
            mActionStatistics.setReportInterval(videoItem.reportInterval);
            // A custom list given earlier through setCustomSectionList overrides the server's
            // sections before the view is told.
            if (mCustomSectionList != null) {
                mVideoItem.sectionList = mCustomSectionList;

            }
            mPlayerView.onVideoLoaded(null);
            // Measures the IP of the first CDN host now that a URL is available.
            updateCdnIp();
        }
    }

    @Override
    public void onChangeContentType(int contentType) {
        mActionStatistics.onChangeContentType(contentType);
    }

    public void forceClearPreparedStat() {
        // Forces the next playVideo to call prepareAsync instead of start.
        isPrepared = false;
    }

    /**
     * 计算当前使用的CDN地址的IP
     */
    private void updateCdnIp() {
        // Skipped for local playback. URL parsing and the ping run on a new thread, off the
        // caller's thread. The ping runs 3 times, 50 ms apart, with a 3 second timeout each; the
        // first reachable result reports the resolved address and cancels the rest.
        if (!isPlayLocalVideo()) {
            final String videoUrl = getSelectedVideoUrl();
            if (videoUrl != null) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            URI url = new URI(videoUrl);
                            final String host = url.getHost();
                            if (TextUtils.isEmpty(host)) {
                                Log.w("PlayerPresenter", "the host of cdn is empty");
                                BJFileLog.w(PlayerPresenter.class, "PlayerPresenter", "the host of cdn is empty");
                            } else {
                                final Ping ping = Ping.onAddress(host);
                                ping.setDelayMillis(50).setTimeOutMillis(3000).setTimes(3)
                                        .doPing(new Ping.PingListener() {
                                            @Override
                                            public void onResult(PingResult pingResult) {
                                                if (pingResult.isReachable() && !pingResult
                                                        .hasError() && pingResult.getAddress
                                                        () != null) {
                                                    String realHost = pingResult.getAddress()
                                                            .getHostAddress();
                                                    if (!TextUtils.isEmpty(realHost)) {
                                                        mActionStatistics.onUpdateCdnIP(realHost);
                                                        BJFileLog.i(PlayerPresenter.class, "PlayerPresenter", "update cdn ip=" + realHost);
                                                    }
                                                    ping.cancel();
                                                } else {
                                                    Log.d("PlayerPresenter", pingResult.toString());
                                                    BJFileLog.d(PlayerPresenter.class, "PlayerPresenter", pingResult.toString());
                                                }
                                            }

                                            @Override
                                            public void onFinished(PingStats pingStats) {

                                            }
                                        });
                            }
                        } catch (Exception exception) {
                            // Any failure, such as a URISyntaxException from a malformed URL, is
                            // logged and ends the thread without reporting an IP.
                            Log.w("PlayerPresenter", "ping cdn host failed " + exception
                                    .getMessage());
                            BJFileLog.w(PlayerPresenter.class, "PlayerPresenter", "ping cdn host failed " + exception
                                    .getMessage());
                            exception.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void setCurUserOrigin(int curUserOrigin) {
        this.curUserOrigin = curUserOrigin;
    }

    @Override
    public void onWatchDataReport(long duration, long position) {
        // Watch data is reported only for remote videos, never for a local URL.
        if (!isPlayLocalVideo()) {
            mActionStatistics.onWatchDataReport(duration, position);
        }
    }

    @Override
    public void onFirstPlayReport(final long duration) {
        // Fetches the CDN IP first so the first-play report carries it; if the request fails,
        // nothing is reported.
        requestCDNIp(new PlayerInfoLoader.OnVideoInfoCallback<String>() {
            @Override
            public void onFailure(HttpException error) {
                BJFileLog.d(PlayerPresenter.class, "PlayerPresenter", "onFirstPlayReport request cdn ip failed" + error.toString());
            }

            @Override
            public void onSuccess(String data) {
                if (!isPlayLocalVideo()) {
                    mActionStatistics.onNewUpdateCdnIp(data);
                    mActionStatistics.onFirstPlayReport(duration);
                }
            }
        });
    }

    @Override
    public void onSwitchCDNReasonReport(final boolean reason, @NonNull final
    PlayerInfoLoader.OnDnsRequestCallBack callBack) {
        requestCDNIp(new PlayerInfoLoader.OnVideoInfoCallback<String>() {
            @Override
            public void onFailure(HttpException error) {
                // The caller's callback runs on both success and failure, so its flow continues
                // even when the IP cannot be fetched; only the report itself depends on success.
                callBack.success();
                BJFileLog.d(PlayerPresenter.class, "PlayerPresenter", "onFirstPlayReport request cdn ip failed" + error.toString());
            }

            @Override
            public void onSuccess(String data) {
                callBack.success();
                if (!isPlayLocalVideo()) {
                    mActionStatistics.onNewUpdateCdnIp(data);
                    mActionStatistics.onSwitchCDNReport(reason);
                }
            }
        });
    }

    @Override
    public void requestCDNIp(PlayerInfoLoader.OnVideoInfoCallback<String> callback) {
        // Uses the loader directly, so initPartner or setInfoLoader must have run before this is
        // called.
        mInfoLoader.updateCNDIp(callback);
    }

    @Override
    public void requestCloudMarkPoint(String videoId, String permission,
                                      PlayerInfoLoader.OnCloudMarkPointCallBack<CloudMarkPointModel> listener) {
        mInfoLoader.requestCloudMarkPoint(videoId, permission, mDeploy, listener);
    }

    @Override
    public void setVideoItem(VideoItem videoItem) {
        // Replaces the item without resetting isPrepared, the CDN index or the definition;
        // initVideoDefinition can be called afterwards to derive the definition.
        mVideoItem = videoItem;
    }

    @Override
    public void initVideoDefinition() {
        // 判断清晰度
        if (curUserOrigin == 0) {
            mVideoDefinition = Utils.getVideoDefinitionFromString(mVideoItem
                    .playbackDefDefinition);
        } else {
            mVideoDefinition = Utils.getVideoDefinitionFromString(mVideoItem
                    .playbackDefDefinition);
        }
    }
}
