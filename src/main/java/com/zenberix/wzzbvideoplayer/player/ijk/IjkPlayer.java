/*
 * Wraps the ijkplayer native player behind the BaseMediaPlayer contract. It builds and configures
 * an IjkMediaPlayer, opens local, masked-local, cached or network sources, drives prepare, start,
 * pause, seek, stop and reset, and turns native callbacks into numeric player and error events.
 * setDataSource runs openVideo, which recycles or creates the native player, binds the callback
 * fields, sets a data source and calls prepareAsync. mTargetState records the last start, pause or
 * stop request so the prepared callback can apply it once preparation ends. The inherited
 * isSupportServerTimestamp flag switches both the native options and how positions are computed.
 */
package com.zenberix.wzzbvideoplayer.player.ijk;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_network.utils.ZenberixHttpDnsHelper;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.wzzbvideoplayer.datasource.CacheMediaDataSource;
import com.zenberix.wzzbvideoplayer.datasource.FileMediaDataSource;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.listeners.OnDecodeListener;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.BaseMediaPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.PathDataSource;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.wzzbvideoplayer.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds one native player at a time. mMediaPlayer is set to null only in destroy, and available()
 * is the null check that the public methods use before touching it.
 */
public class IjkPlayer extends BaseMediaPlayer {

    private final String TAG = "IjkPlayer";

    private IjkMediaPlayer mMediaPlayer;
    private FileMediaDataSource fileMediaDataSource;
    /**
     * Last state requested by start, pause, resume, stop, reset, completion or an error path.
     * onPrepared reads it to replay a start, pause or reset that arrived while preparation was
     * still running.
     */
    private PlayerStatus mTargetState;// 目标状态

    /**
     * Refreshed from the native player in onPrepared and onVideoSizeChanged. getVideoWidth and
     * getVideoHeight query the native player directly and do not read these fields.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Used only in server-timestamp mode. It is the amount added to a negative native position so
     * reported positions start at zero. needResetStartOffset records that a positive position has
     * been seen, so a later reading of exactly zero clears the offset.
     */
    private long positionOffset;
    private boolean needResetStartOffset;
    private boolean mFirstVideo = true;
    /**
     * Milliseconds, written to the native ss option multiplied by 1000. For example, 5000 becomes
     * 5,000,000. It takes effect only at the next setUpOptions call.
     */
    private int startSeekPos;   //单位是毫秒
    /**
     * Static, so one listener is shared by every IjkPlayer instance, and destroy on any instance
     * clears it for all of them.
     */
    private static OnDecodeListener onDecodeListener;


    /**
     * Creates the native player at once, so setUpOptions sees startSeekPos 0 and whatever
     * isSupportServerTimestamp holds at construction.
     */
    public IjkPlayer() {
        init();
    }

    private void init() {
        //创建播放器
        mMediaPlayer = createPlayer();
    }

    /**
     * Every native player, whether created by the constructor, openVideo or openCacheVideo, gets
     * the same option set through setUpOptions before any data source is set.
     */
    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        setUpOptions(player);
        return player;
    }

    /**
     * Writes the options used for the next prepare. It runs at creation and again in reset, so the
     * values read here, startSeekPos and the DNS host name, are captured at those moments. Later
     * changes wait for the next reset.
     */
    private void setUpOptions(IjkMediaPlayer ijkPlayer) {
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        // Value 0 turns MediaCodec hardware decoding off, so decoding stays in software.
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);

        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);

        //丢帧以保持音画同步
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

        //变速播放时保持音调
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);

        //准备完成后不自动播放
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        //最大缓冲队列大小
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_queue_size", 1024 * 1024);

        //ijkPlayer超时控制
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10 * 1000 * 1000);

        //重连开关
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

        // Set to 0 here, and the server-timestamp branch below sets the same value again.
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        //所有帧跳过环路滤波,降低解码开销
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        //播放器debug日志
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "v", "debug");

        //快速查找流信息
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fast_find_streams", "1");

        // Server-timestamp mode uses probesize 10240 bytes, analyzemaxduration 1, immediate packet
        // flushing, packet buffering off, infbuf on and max_cached_duration 3000. This branch sets
        // neither ss nor the Host header, so startSeekPos never reaches playback in this mode.
        if (isSupportServerTimestamp) {
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "no-time-adjust", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000);
        } else {
            // Outside that mode, playback begins at startSeekPos. With startSeekPos 2500 ms, the
            // ss value is 2,500,000.
            outputLog("set ss option" + startSeekPos);
            BJFileLog.d(IjkPlayer.class, "set ss option" + startSeekPos);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ss", startSeekPos * 1000);
            // In openVideo, both createPlayer and reset run after convertToIPConnectPath, so the
            // Host header is read after the helper has looked up the IP for that open. The
            // rewritten URL then carries an IP, and this header carries the helper's host name.
            outputLog("headers " + ZenberixHttpDnsHelper.getInstance().getAnalyzedHostName());
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "headers", "Host: " + ZenberixHttpDnsHelper.getInstance().getAnalyzedHostName());
        }
    }

    /**
     * Only delegates. All the work, including rejecting empty paths and any HTTP DNS lookup,
     * happens synchronously in openVideo on the caller's thread.
     */
    @Override
    public void setDataSource(DataSource dataSource) {
        outputLog("setDataSource");
        BJFileLog.d(IjkPlayer.class, "setDataSource");
        openVideo(dataSource);
    }

    /**
     * Holds this object's monitor for the whole open. It validates the URL, rewrites network URLs
     * to an IP, recycles or creates the native player and binds callbacks, then chooses how the
     * data source is set before prepareAsync. Each early return goes through
     * handleDataSourceError, which leaves the status at ERROR.
     */
    private void openVideo(DataSource dataSource) {
        synchronized (this) {
            String path = dataSource.getUrl();
            BJFileLog.d(IjkPlayer.class, "openVideo : " + path);
            // An empty or null URL is rejected before the player is touched: 1050 for a
            // PathDataSource and 1030 for any other source type.
            if (TextUtils.isEmpty(path)) {
                if (dataSource instanceof PathDataSource) {
                    handleDataSourceError(1050, new RuntimeException("无效的视频路径"));
                } else {
                    handleDataSourceError(1030, new RuntimeException("无效的视频路径"));
                }
                outputLog("error path : " + path);
                BJFileLog.d(IjkPlayer.class, "error path : " + path);
                return;
            }
            // Checked on the raw string before any rewrite, so no dot is needed before wz1, unlike
            // the suffix that getFileSuffix extracts for masking.
            PlayerStatisticsHelper.isEncrypted = path.endsWith("wz1");
            // Paths starting with / are treated as local files and keep their form. Everything
            // else goes through the HTTP DNS rewrite.
            if (!path.startsWith("/"))
                path = convertToIPConnectPath(path);
            // The error logger gets the rewritten URL, which is the IP form for network sources,
            // before the uuid parameter is appended.
            ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setUrl(path);

            try {
                // An existing player is stopped, reset and stripped of listeners before reuse.
                // reset also reapplies the options, which is how a new startSeekPos or Host header
                // reaches it.
                if (mMediaPlayer == null) {
                    mMediaPlayer = createPlayer();
                } else {
                    stop();
                    reset();
                    resetListener();
                }
                // Listeners are attached before setDataSource and prepareAsync so no early
                // callback is missed. The status becomes INITIALIZED only after all ten are in
                // place.
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnFirstFrameEventListener(mFirstFrameEventListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnCatonListener(onCatonListener);
                mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);
                updateStatus(PlayerStatus.STATE_INITIALIZED);

                // Server-timestamp sources go straight to the native player, with no local-file
                // check, no mask and no uuid parameter.
                if (isSupportServerTimestamp) {
                    mMediaPlayer.setDataSource(path);
                } else {
                    // For a local file, a missing file fails with 1050. Otherwise the mask comes
                    // from the file's suffix and its length in bytes.
                    if (path.startsWith("/")) {  //离线
                        File file = new File(path);
                        if (!file.exists()) {
                            handleDataSourceError(1050, new RuntimeException("无效的视频路径"));
                            updateStatus(PlayerStatus.STATE_ERROR);
                            return;
                        }
                        String suffix = getFileSuffix(file);
                        String baseMask = getBaseMask(suffix);
                        // The plain path is used only when there is no mask and no decode
                        // listener. Either one forces the FileMediaDataSource route, where the
                        // mask is null if only the listener is set.
                        if (TextUtils.isEmpty(baseMask) && onDecodeListener == null) {
                            mMediaPlayer.setDataSource(path);
                            outputLog("offline setDataSource success (no encrypt)");
                            BJFileLog.d(IjkPlayer.class, "offline setDataSource success (no encrypt)");
                        } else {
                            char[] newMask = getNewMask(baseMask, file.length());
                            fileMediaDataSource = new FileMediaDataSource(new File(path));
                            fileMediaDataSource.setMask(newMask);
                            fileMediaDataSource.setOnDecodeListener(onDecodeListener);
                            mMediaPlayer.setDataSource(fileMediaDataSource);
                            outputLog("offline setDataSource success (encrypt)");
                            BJFileLog.d(IjkPlayer.class, "offline setDataSource success (encrypt)");
                        }
                    } else {
                        // Each network open gets a fresh uuid query parameter. A URL with no
                        // query, such as host/v.m3u8, gains ?uuid=X, and one that already has ?a=1
                        // gains &uuid=X.
                        String uuid = Utils.getUUID();
                        try {
                            // URI parsing here only decides between ? and &. A URL it rejects
                            // fails with -88011, and the player is never prepared.
                            URI uri = new URI(path);
                            if (uri.getQuery() == null)
                                path += "?uuid=" + uuid;
                            else
                                path += "&uuid=" + uuid;
                            mMediaPlayer.setDataSource(path);
                            outputLog("onLine setDataSource success");
                            BJFileLog.d(IjkPlayer.class, "onLine setDataSource success");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            outputLog("URISyntaxException" + e.getMessage());
                            BJFileLog.d(IjkPlayer.class, "URISyntaxException" + e.getMessage());
                            handleDataSourceError(-88011, e);
                            return;
                        }
                    }
                }
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);

                try {
                    // The target is set to PREPARED before the async call. A start or pause that
                    // arrives before onPrepared overwrites it, and onPrepared then replays that
                    // request.
                    mTargetState = PlayerStatus.STATE_PREPARED;
                    outputLog("prepareAsync");
                    BJFileLog.d(IjkPlayer.class, "prepareAsync");
                    // prepareAsync returns at once, and completion arrives on mPreparedListener.
                    // An IllegalStateException here reports -88011 but, unlike
                    // handleDataSourceError, leaves the status at INITIALIZED.
                    mMediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    submitErrorEvent(-88011, null);
                }
                // The event carries the final URL, including the uuid parameter. Copying the URL
                // into a local variable lets the lambda capture it. The event is delivered later,
                // on the main thread.
                String playUrl = path;
                new Handler(Looper.getMainLooper()).post(() -> {
                    Bundle data = BundlePool.obtain();
                    data.putString("string_data", playUrl);
                    submitPlayerEvent(-99001, data);
                });

            } catch (IllegalArgumentException ex) {
                // Failures from setDataSource, the listener setters or the stream-type call all
                // map to -88011, including an IOException thrown by setDataSource.
                handleDataSourceError(-88011, ex);
            } catch (IllegalStateException ex) {
                handleDataSourceError(-88011, ex);
            } catch (SecurityException ex) {
                handleDataSourceError(-88011, ex);
            } catch (IOException ex) {
                handleDataSourceError(-88011, ex);
            }
        }
    }

    private String convertToIPConnectPath(String path) {
        try {
            LPBJUrl bjUrl = LPBJUrl.parsePath(path);
            if (bjUrl != null)
                return bjUrl.getProtocol() + "://" + ZenberixHttpDnsHelper.getInstance().getIp(bjUrl.getHost()) + bjUrl.getPath();
        } catch (NetworkOnMainThreadException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Set it before setDataSource for it to affect a local-file open, because it is handed to the
     * FileMediaDataSource during openVideo.
     */
    public static void setOnDecodeListener(OnDecodeListener decodeListener) {
        onDecodeListener = decodeListener;
    }

    /**
     * Cached-session counterpart of openVideo. A null session fails with -88020. Otherwise the
     * player is recycled, with a direct native reset followed by reset(), which resets again and
     * reapplies options. The callbacks are then rebound, and a CacheMediaDataSource is built from
     * the session.
     */
    private void openCacheVideo(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            updateStatus(PlayerStatus.STATE_ERROR);
            mTargetState = PlayerStatus.STATE_ERROR;
            submitErrorEvent(-88020, null);
            return;
        }
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = createPlayer();
            } else {
                stop();
                outputLog("reset start");
                mMediaPlayer.reset();
                outputLog("reset over");
                reset();
                resetListener();
            }
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnFirstFrameEventListener(mFirstFrameEventListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            mMediaPlayer.setOnCatonListener(onCatonListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);
            updateStatus(PlayerStatus.STATE_INITIALIZED);

            // The session's videoSize takes the place the file length has in openVideo when the
            // mask is derived. With a non-wz1 suffix the mask passed on is null.
            String suffix = sessionInfo.suffix;
            long videoSize = sessionInfo.videoSize;
            String baseMask = getBaseMask(suffix);
            char[] newMask = getNewMask(baseMask, videoSize);
            String dataSourcePath = getRootDisk(sessionInfo);
            CacheMediaDataSource cacheMediaDataSource = new CacheMediaDataSource(dataSourcePath, sessionInfo.tag, sessionInfo.sessionId, videoSize, newMask);
            mMediaPlayer.setDataSource(cacheMediaDataSource);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);

            try {
                mTargetState = PlayerStatus.STATE_PREPARED;
                mMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                submitErrorEvent(-88011, null);
            }
        } catch (IllegalArgumentException ex) {
            handleDataSourceError(-88011, ex);
        } catch (IllegalStateException ex) {
            handleDataSourceError(-88011, ex);
        } catch (SecurityException ex) {
            handleDataSourceError(-88011, ex);
        }
    }

    /**
     * Sets both the current and the target status to ERROR, so a prepared callback that arrives
     * later replays neither a start nor a pause. ex must be non-null, because its stack trace is
     * printed and its message fills the event bundle.
     */
    private void handleDataSourceError(int error, Exception ex) {
        ex.printStackTrace();
        updateStatus(PlayerStatus.STATE_ERROR);
        mTargetState = PlayerStatus.STATE_ERROR;
        submitErrorEvent(error, BundlePool.obtain(ex.getMessage()));
    }

    /**
     * Takes the text after the last dot: "a.b.wz1" gives "wz1", "video" gives null, and "video."
     * gives an empty string.
     */
    private String getFileSuffix(File sessionFile) {
        int indexOfPoint = sessionFile.getName().lastIndexOf(".");
        if (indexOfPoint == -1)
            return null;
        return sessionFile.getName().substring(indexOfPoint + 1);
    }

    /**
     * Joins the session folder to tag and sessionId with no separator between the last two. Folder
     * /d, tag t and id 7 give /d/t7.
     */
    private String getRootDisk(SessionInfo sessionInfo) {
        return sessionInfo.fileFolder + File.separator + sessionInfo.tag + sessionInfo.sessionId;
    }

    /**
     * Shifts each character of the base mask by the size modulo 256, so the result depends on the
     * size mod 256. A character of value 100 with size 1000 gives (100 + 1000) % 256 = 76. The
     * output reuses the array from toCharArray, and each slot is read before it is overwritten. A
     * null or empty base gives null.
     */
    private char[] getNewMask(String baseMask, long size) {
        if (TextUtils.isEmpty(baseMask)) {
            return null;
        }
        char[] newMask;
        char[] baseMaskChar = baseMask.toCharArray();
        newMask = baseMaskChar;
        for (int i = 0; i < baseMaskChar.length; i++) {
            int maskRes = (int) ((baseMaskChar[i] + size) % 256);
            newMask[i] = (char) maskRes;
        }
        return newMask;
    }

    /**
     * Only the wz1 suffix yields a mask, which is a fixed string. Null, empty, mp4 and any other
     * suffix give an empty string, which callers treat as unmasked.
     */
    private String getBaseMask(String suffix) {
        if (!TextUtils.isEmpty(suffix) && !suffix.equals("mp4")) {
            if ("wz1".equals(suffix)) {
                return "f134bd8a17d2f500053b15dacf18a6667f7d156d2db1447ec379cfc28bb2035f" + "WZ1";
            }
        }
        return "";
    }

    /**
     * Only a null check. It says nothing about playback status, which callers test separately
     * through getPlayerState.
     */
    private boolean available() {
        return mMediaPlayer != null;
    }

    /**
     * Starts only from PREPARED, PAUSED or PLAYBACK_COMPLETED. In any other status, such as while
     * still preparing, it only records STARTED as the target, so onPrepared starts playback later.
     * The -99004 event reads the position when it runs on the main thread.
     */
    @Override
    public void start() {
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                getPlayerState() == PlayerStatus.STATE_PAUSED ||
                getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            outputLog("player start");
            BJFileLog.d(IjkPlayer.class, "player start");
            mMediaPlayer.start();
            updateStatus(PlayerStatus.STATE_STARTED);
            new Handler(Looper.getMainLooper()).post(() -> {
                Bundle data = BundlePool.obtain();
                data.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99004, data);
            });
        }
        mTargetState = PlayerStatus.STATE_STARTED;
    }

    /**
     * Unlike start, it checks no status. Whenever the player exists it pauses natively, sets
     * PAUSED and submits -99005 at once, swallowing any exception. The target becomes PAUSED
     * either way.
     */
    @Override
    public void pause() {
        try {
            if (available()) {
                mMediaPlayer.pause();
                updateStatus(PlayerStatus.STATE_PAUSED);
                Bundle data = BundlePool.obtain();
                data.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99005, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_PAUSED;
    }

    /**
     * Resumes only from PAUSED, using the native start. From any other status only the target
     * changes, so a resume before preparation acts as a deferred start.
     */
    @Override
    public void resume() {
        try {
            if (available() && getPlayerState() == PlayerStatus.STATE_PAUSED) {
                mMediaPlayer.start();
                updateStatus(PlayerStatus.STATE_STARTED);
                submitPlayerEvent(-99006, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_STARTED;
    }

    /**
     * Ignored unless msec is below the current duration and the status is PREPARED, STARTED,
     * PAUSED or PLAYBACK_COMPLETED. With a duration of 60000, seekTo(59999) proceeds and
     * seekTo(60000) does nothing. The -99013 event is submitted before the native seek, and
     * completion arrives through mOnSeekCompleteListener.
     */
    @Override
    public void seekTo(int msec) {
        if (available() && msec < getDuration() &&
                (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                        getPlayerState() == PlayerStatus.STATE_STARTED ||
                        getPlayerState() == PlayerStatus.STATE_PAUSED ||
                        getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            Bundle data = BundlePool.obtain();
            data.putInt("int_data", msec);
            submitPlayerEvent(-99013, data);
            mMediaPlayer.seekTo(msec);
            outputLog("seekTo " + msec);
            BJFileLog.d(IjkPlayer.class, "seekTo " + msec);
        }
    }

    /**
     * The lock is reentrant with openVideo, which calls stop while already holding this monitor.
     * It stops natively only from a prepared-or-later status, clears the server-timestamp offset,
     * and always records STOPPED as the target.
     */
    @Override
    public synchronized void stop() {
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                getPlayerState() == PlayerStatus.STATE_STARTED ||
                getPlayerState() == PlayerStatus.STATE_PAUSED ||
                getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            mMediaPlayer.stop();
            resetStartOffset();
            updateStatus(PlayerStatus.STATE_STOPPED);
            new Handler(Looper.getMainLooper()).post(() -> {
                Bundle data = BundlePool.obtain();
                data.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99007, data);
            });
        }
        mTargetState = PlayerStatus.STATE_STOPPED;
    }

    /**
     * The native player's play and network logs are handed to notifyPlayerErrorReport before the
     * native reset. setUpOptions then rebuilds the options so the next open is configured, and the
     * status returns to IDLE.
     */
    @Override
    public void reset() {
        if (available()) {
            BJFileLog.d(IjkPlayer.class, "reset");
            notifyPlayerErrorReport(mMediaPlayer.mReportedLogs.getLogPlay(), mMediaPlayer.mReportedLogs.getLogNet(), null);
            resetStartOffset();
            outputLog("reset start");
            mMediaPlayer.reset();
            outputLog("reset over");
            setUpOptions(mMediaPlayer);
            updateStatus(PlayerStatus.STATE_IDLE);
            submitPlayerEvent(-99008, null);
        }
        mTargetState = PlayerStatus.STATE_IDLE;
    }

    /**
     * Clears the offset only in server-timestamp mode, the only mode in which
     * getAccurateCurrentPosition reads these fields.
     */
    private void resetStartOffset() {
        if (isSupportServerTimestamp) {
            needResetStartOffset = false;
            positionOffset = 0;
        }
    }

    /**
     * Returns false when the player is missing or in ERROR. Otherwise it defers to the native
     * player.
     */
    @Override
    public boolean isPlaying() {
        if (available() && getPlayerState() != PlayerStatus.STATE_ERROR)
            return mMediaPlayer.isPlaying();
        return false;
    }

    /**
     * Narrows the long position to int, so a value above Integer.MAX_VALUE milliseconds would
     * wrap.
     */
    @Override
    public int getCurrentPosition() {
        return (int) (getAccurateCurrentPosition());
    }

    @Override
    public int getDuration() {
        return (int) (getAccurateDuration());
    }

    /**
     * Returns 0 unless the status is prepared or later. In server-timestamp mode, the first
     * negative reading sets the offset to its magnitude: readings of -3000 and then 2000 return 0
     * and 5000. After a positive reading, a reading of exactly 0 clears the offset and returns 0.
     * The offset is replaced only while it is 0, so later negative readings reuse it.
     */
    @Override
    public long getAccurateCurrentPosition() {
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                getPlayerState() == PlayerStatus.STATE_STARTED ||
                getPlayerState() == PlayerStatus.STATE_PAUSED ||
                getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            if (isSupportServerTimestamp) {
                long currentPosition = mMediaPlayer.getCurrentPosition();
                if (currentPosition < 0 && positionOffset == 0) {
                    positionOffset = -currentPosition;
                } else if (currentPosition == 0 && needResetStartOffset) {
                    positionOffset = 0;
                } else if (currentPosition > 0) {
                    needResetStartOffset = true;
                }
                return currentPosition + positionOffset;
            } else {
                return mMediaPlayer.getCurrentPosition();
            }
        }
        return 0;
    }

    /**
     * Returns 0 in ERROR, INITIALIZED or IDLE, which also makes seekTo reject every position in
     * those states. STOPPED and the playing states defer to the native duration.
     */
    @Override
    public long getAccurateDuration() {
        if (available() && getPlayerState() != PlayerStatus.STATE_ERROR &&
                getPlayerState() != PlayerStatus.STATE_INITIALIZED &&
                getPlayerState() != PlayerStatus.STATE_IDLE)
            return mMediaPlayer.getDuration();
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (available())
            return mMediaPlayer.getVideoWidth();
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (available())
            return mMediaPlayer.getVideoHeight();
        return 0;
    }

    /**
     * Calls super.destroy first. If the player exists, it reports its logs, releases it and sets
     * it to null, so later calls fall into the unavailable branches. A later setDataSource still
     * works, because openVideo creates a new player when the field is null.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (available()) {
            updateStatus(PlayerStatus.STATE_IDLE);
            // Listeners are detached before release, so native callbacks no longer reach this
            // object's handlers during teardown.
            resetListener();
            notifyPlayerErrorReport(mMediaPlayer.mReportedLogs.getLogPlay(), mMediaPlayer.mReportedLogs.getLogNet(), null);
            mMediaPlayer.release();
            mMediaPlayer = null;
            submitPlayerEvent(-99009, null);
        }
        // Clears the shared static listener even when no player existed.
        onDecodeListener = null;

        if (fileMediaDataSource != null) {
            fileMediaDataSource.destroy();
            fileMediaDataSource = null;
        }
    }

    /**
     * Null-safe. It detaches the same ten callbacks that openVideo and openCacheVideo attach, and
     * those methods reattach them straight after recycling.
     */
    private void resetListener() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnFirstFrameEventListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnCatonListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnNativeInvokeListener(null);
    }

    /**
     * Only stores the value. It reaches the native player at the next setUpOptions, which
     * openVideo triggers through reset or createPlayer, so call this before setDataSource.
     */
    @Override
    public void setStartPosition(int startSeekTime) {
        outputLog("set SSTime " + startSeekTime);
        BJFileLog.d(IjkPlayer.class, "set SSTime " + startSeekTime);
        startSeekPos = startSeekTime;
    }


    @Override
    public int getSSTime() {
        return startSeekPos;
    }

    @Override
    public int getVideoType() {
        // Reports 0 when there is no native player.
        return mMediaPlayer != null ? mMediaPlayer.getVideoType() : 0;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.IJKPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            if (available()) {
                mMediaPlayer.setDisplay(surfaceHolder);
                submitPlayerEvent(-99002, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (available()) {
                mMediaPlayer.setSurface(surface);
                submitPlayerEvent(-99003, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (available())
            mMediaPlayer.setVolume(left, right);
    }

    @Override
    public void setAudioStreamType(int type) {
        if (available())
            mMediaPlayer.setAudioStreamType(type);
    }

    /**
     * Returns 1, not 0, when there is no player, so a ratio built from num and den comes out as
     * 1/1.
     */
    @Override
    public int getVideoSarNum() {
        if (available())
            return mMediaPlayer.getVideoSarNum();
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        if (available())
            return mMediaPlayer.getVideoSarDen();
        return 1;
    }

    @Override
    public void setLooping(boolean looping) {
        if (available())
            mMediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        if (available())
            return mMediaPlayer.isLooping();
        return false;
    }

    @Override
    public void setSpeed(float speed) {
        // Event -99053 carries the requested speed. Nothing is sent if the player is missing.
        if (available()) {
            mMediaPlayer.setSpeed(speed);
            Bundle data = BundlePool.obtain();
            data.putFloat("float_data", speed);
            submitPlayerEvent(-99053, data);
        }
    }

    @Override
    public int getAudioSessionId() {
        if (available())
            return mMediaPlayer.getAudioSessionId();
        return 0;
    }

    // 建连回调中的4xx状态码作为错误上报
    private IjkMediaPlayer.OnNativeInvokeListener mNativeInvokeListener = (what, args) -> {
        // Only callbacks whose what is 2 or 4 are inspected. A missing http_code reads as 0 and is
        // ignored, 404 raises -88019 with the code in int_arg1, and 500 does not. The status check
        // runs inside the posted task on the main thread, so an error already raised by another
        // path wins and this one is dropped.
        if (what == 2 || what == 4) {
            int error_code = args.getInt("http_code", 0);
            if (error_code >= 400 && error_code < 500) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Bundle data = BundlePool.obtain();
                    data.putInt("int_arg1", error_code);
                    if (getPlayerState() == PlayerStatus.STATE_ERROR) {
                        return;
                    }
                    updateStatus(PlayerStatus.STATE_ERROR);
                    mTargetState = PlayerStatus.STATE_ERROR;
                    submitErrorEvent(-88019, data);
                });
            }
        }
        return false;
    };

    /**
     * Marks PREPARED, emits -99018 with the position, caches the size, then replays the pending
     * target. STARTED calls start, PAUSED calls pause, and STOPPED or IDLE calls reset. A PREPARED
     * target, as openVideo sets, leaves the player prepared until start is called.
     */
    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            PlayerStatisticsHelper.saveStep(PlayerStatisticsHelper.STEP_26, System.currentTimeMillis());
            BJLog.d(TAG, "onPrepared...");
            BJFileLog.d(IjkPlayer.class, "onPrepared...");
            updateStatus(PlayerStatus.STATE_PREPARED);
            Bundle data = BundlePool.obtain();
            data.putInt("int_arg1", getCurrentPosition());
            submitPlayerEvent(-99018, data);
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            BJLog.d(TAG, "mTargetState = " + mTargetState);
            BJFileLog.d(IjkPlayer.class, "mTargetState = " + mTargetState);
            if (mTargetState == PlayerStatus.STATE_STARTED) {
                BJFileLog.d(IjkPlayer.class, "start");
                start();
            } else if (mTargetState == PlayerStatus.STATE_PAUSED) {
                BJFileLog.d(IjkPlayer.class, "pause");
                pause();
            } else if (mTargetState == PlayerStatus.STATE_STOPPED || mTargetState == PlayerStatus.STATE_IDLE) {
                BJFileLog.d(IjkPlayer.class, "reset");
                reset();
            }
        }
    };

    private IMediaPlayer.OnFirstFrameEventListener mFirstFrameEventListener = (mp) -> {

    };

    /**
     * Reads the size back from the player, not from the width and height arguments, and sends it
     * with the SAR pair as -99017.
     */
    private IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sar_num, int sar_den) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            Bundle data = BundlePool.obtain();
            data.putInt("int_arg1", mVideoWidth);
            data.putInt("int_arg2", mVideoHeight);
            data.putInt("int_arg3", sar_num);
            data.putInt("int_arg4", sar_den);
            submitPlayerEvent(-99017, data);
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer) {
            // The target also moves to PLAYBACK_COMPLETED. start() accepts that status, so
            // playback can restart without a new prepare.
            mTargetState = PlayerStatus.STATE_PLAYBACK_COMPLETED;
            updateStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
            submitPlayerEvent(-99016, null);
        }
    };

    /**
     * Maps native info codes to player events. Video rendering start submits two events in a row,
     * bandwidth and track-lag infos submit none, and rotation passes extra in int_data. The
     * listener always returns true.
     */
    private IMediaPlayer.OnInfoListener mInfoListener = ((iMediaPlayer, what, extra) -> {
        BJLog.d("onInfo", what + ":" + extra);
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                PlayerStatisticsHelper.saveStep(PlayerStatisticsHelper.STEP_31, System.currentTimeMillis());
                submitPlayerEvent(-99055, null);
                submitPlayerEvent(-99015, null);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                Bundle start = BundlePool.obtain();
                start.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99010, start);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                Bundle end = BundlePool.obtain();
                end.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99011, end);
                break;
            case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                break;
            case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                BJLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                submitPlayerEvent(-99025, null);
                break;
            case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                BJLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                submitPlayerEvent(-99026, null);
                break;
            case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                BJLog.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                submitPlayerEvent(-99027, null);
                break;
            case IMediaPlayer.MEDIA_INFO_TIMED_TEXT_ERROR:
                BJLog.d(TAG, "MEDIA_INFO_TIMED_TEXT_ERROR:");
                submitPlayerEvent(-99028, null);
                break;
            case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                BJLog.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                submitPlayerEvent(-99029, null);
                break;
            case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                BJLog.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                submitPlayerEvent(-99030, null);
                break;
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                BJLog.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                submitPlayerEvent(-99021, null);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                Bundle angle = BundlePool.obtain();
                angle.putInt("int_data", extra);
                submitPlayerEvent(99020, angle);
                break;
            default:
                break;
        }
        return true;
    });

    /**
     * Reports only that a seek finished. The status is left unchanged.
     */
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = iMediaPlayer -> {
        BJLog.d(TAG, "EVENT_CODE_SEEK_COMPLETE");
        submitPlayerEvent(-99014, null);
    };

    /**
     * Forwards time in int_arg1 and duration in int_data under -99054.
     */
    private IMediaPlayer.OnCatonListener onCatonListener = (iMediaPlayer, time, duration) -> {
        Bundle data = BundlePool.obtain();
        data.putInt("int_arg1", time);
        data.putInt("int_data", duration);
        submitPlayerEvent(-99054, data);
    };

    /**
     * Only the first error while not already in ERROR is handled, and repeats return true with no
     * event. For what -101, pause() moves the status from ERROR to PAUSED, so the following
     * seekTo(extra) passes its status check when extra is below the duration. The status then
     * stays PAUSED. Every handled error submits -88011 with what in the message.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            BJLog.d(TAG, "Error: " + what + "," + extra);
            if (getPlayerState() == PlayerStatus.STATE_ERROR)
                return true;
            updateStatus(PlayerStatus.STATE_ERROR);
            mTargetState = PlayerStatus.STATE_ERROR;
            if (what == -101) {
                pause();
                BJLog.e("-101 invoke! currentPosition=" + getCurrentPosition() + ", impl_error=" + extra);
                seekTo(extra);
            }
            Bundle data = BundlePool.obtain();
            data.putString("string_data", "内部错误 : " + what);
            submitErrorEvent(-88011, data);
            return true;
        }
    };

    /**
     * Passes the native buffering value straight to submitBufferingUpdate.
     */
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = (iMediaPlayer, i) -> submitBufferingUpdate(i);
}
