/*
 * Adapts a native VOD decoder to the app's player interface: it opens online URL lists, local
 * files or downloaded cache sessions, and passes decoder callbacks on as numbered player and error
 * events. A call to open a source stops and resets any current decoder, re-attaches this object as
 * every listener, marks the state INITIALIZED and starts an asynchronous prepare. mTargetState
 * records what the caller last asked for (start, pause, stop), so a request made before
 * preparation finishes is replayed in onPrepared. When the inherited server-timestamp flag is on,
 * reported positions are shifted by an offset so that a stream starting at a negative timestamp
 * reads from zero.
 */
package com.zenberix.wzzbvideoplayer.player.dov;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixtavan.dov.media.MediaInput;
import com.ixtavan.dov.media.MediaPlayer;
import com.ixtavan.dov.media.VideoDeviceInfo;
import com.ixtavan.dov.vod.VodVideo;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_network.utils.ZenberixHttpDnsHelper;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.wzzbvideoplayer.datasource.DovCacheMediaDataSource;
import com.zenberix.wzzbvideoplayer.datasource.DovFileMediaDataSource;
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
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class DovPlayer extends BaseMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Holds a single placeholder entry, passed as both extra maps whenever the decoder log is
     * reported in submitPlayerLog.
     */
    private final static HashMap<String,String> mDeprecated = new HashMap<>();
    static {
        mDeprecated.put("deprecated","deprecated");
    }
    private final String TAG = "DovPlayer";
    private Context mContext;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mStartSeekPos;
    private VodVideo mMediaPlayer;
    private PlayerStatus mTargetState;
    private MediaInput mMediaInput;
    /**
     * Set to true here and not read or changed anywhere in this class.
     */
    private boolean mFirstOpenVideo = true;
    private DovFileMediaDataSource mDovMediaDataSource;
    private FileMediaDataSource fileMediaDataSource;

    /**
     * Becomes true once a positive raw position has been seen, so that a later raw position of
     * exactly 0 clears positionOffset; used only with server timestamps.
     */
    private boolean needResetStartOffset = false;
    /**
     * Added to the raw decoder position when server timestamps are on; for example, if the first
     * reading is -5000 this becomes 5000.
     */
    private long positionOffset;

    public DovPlayer(Context context) {
        mContext = context;
    }

    private void init() {
        mMediaPlayer = createPlayer();
    }

    private String getPath(){
        // Log directory under the app's private files folder; if it is missing and mkdir fails,
        // null is returned and that null goes to VodVideo.create.
        String path = mContext.getFilesDir().getAbsolutePath() + "/DOVLog";
        File file = new File(path);
        if (!file.exists()) {
            boolean flag = file.mkdir();
            if (!flag) {
                return null;
            }
        }
        return path;
    }


    private VodVideo createPlayer(){
        return VodVideo.create(mContext,getPath());
    }

    /**
     * Called after each reset and before the data source is set, so the start time reflects the
     * latest setStartPosition value; the device info, fast-FLV and start time are applied again on
     * every open.
     */
    private void setUpOptions(){
        VideoDeviceInfo videoDeviceInfo = new VideoDeviceInfo(0);
        mMediaPlayer.setPreferredDevice(videoDeviceInfo);
        mMediaPlayer.setFastFLV(0);
        mMediaPlayer.setStartTime(mStartSeekPos);
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        outputLog("setDataSource");
        BJFileLog.d(DovPlayer.class,"setDataSource");
        openVideo(dataSource);
    }

    private String changeHttpToHttps(String originPath) {
        if (originPath.contains("http://")) {
            return originPath.replace("http://", "https://");
        }
        return originPath;
    }



    private String[][] getVideoPaths(DataSource dataSource){
        String paths[][] = dataSource.getUrls();
        if(paths == null || paths[0][0] == null) {
            String path = dataSource.getUrl();
            // Builds a String[1][1] array by reflection, so a table that getUrls returned as null,
            // or whose first cell was null, is replaced by a single-cell table.
            paths = (String[][]) Array.newInstance(String.class, 1, 1);
            paths[0][0] = path;
        }
        for (int i = 0; i < paths.length; i++) {
            for (int j = 0; j < paths[i].length; j++) {
                String uuid = Utils.getUUID();
                try {
                    // Paths that fail URI parsing keep no uuid; the exception is only logged, and
                    // the loop goes on with the next cell.
                    if (paths[i][j] != null && !paths[i][j].startsWith("/")) {
                        URI uri = new URI(paths[i][j]);
                        if (uri.getQuery() == null) {
                            paths[i][j] += "?uuid=" + uuid;
                        } else {
                            paths[i][j] += "&uuid=" + uuid;
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    outputLog("URISyntaxException" + e.getMessage());
                    BJFileLog.d(DovPlayer.class,"URISyntaxException" + e.getMessage());
                }
            }
        }
        return paths;
    }

    private void openVideo(DataSource dataSource){
        // Uses the same monitor as the public synchronized stop(), so a stop cannot run in the
        // middle of a decoder reset and reopen.
        synchronized (this) {
            String[][] paths = getVideoPaths(dataSource);
            String path;
            if (paths[0][0] != null) {
                //用来解决多地址
                if (paths[0][0].contains("mds:") && paths[0].length>1){
                    path = paths[0][1];
                } else {
                    path = paths[0][0];
                }
            } else {
                path = dataSource.getUrl();
            }
            // A null or empty path ends the open here; the error code tells a PathDataSource
            // (1050) apart from any other data source (1030).
            if (TextUtils.isEmpty(path)) {
                if(dataSource instanceof PathDataSource){
                    handleDataSourceError(1050,new RuntimeException("无效的视频路径"));
                } else {
                    handleDataSourceError(1030,new RuntimeException("无效的视频路径"));
                }
                outputLog("error path : "+path);
                BJFileLog.d(DovPlayer.class,"error path : "+path);
                return;
            }
            ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setUrl(path);
            // Playback counts as encrypted only when the path, without its query string, ends in "wz1".
            int queryStart = path.startsWith("/") ? -1 : path.indexOf('?');
            PlayerStatisticsHelper.isEncrypted = (queryStart == -1 ? path : path.substring(0, queryStart)).endsWith("wz1");
                try {
                    if (mMediaPlayer == null) {
                        mMediaPlayer = createPlayer();
                    } else {
                        // Passes false so the native stop is skipped, because reset() straight
                        // after resets the native decoder anyway; the listeners are detached
                        // before they are attached again below.
                        stop(false);
                        reset();
                        resetListener();
                    }
                setUpOptions();
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnInfoListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setHttpDomainParser(domainParser);
                mMediaPlayer.setUrlRefresh(urlRefresher);

                updateStatus(PlayerStatus.STATE_INITIALIZED);
                // With server timestamps on, the single chosen path is used directly, whether it
                // is a local file or a URL, and the file-existence check below is skipped.
                if (isSupportServerTimestamp) {
                    mMediaPlayer.setDataSource(0L, path);
                } else {
                    // A leading "/" marks a local file; a missing file is reported as error 1050
                    // and the open stops before prepare.
                    if(path.startsWith("/")){
                        File file = new File(path);
                        if(!file.exists()){
                            handleDataSourceError(1050,new RuntimeException("无效的视频路径"));
                            updateStatus(PlayerStatus.STATE_ERROR);
                            return;
                        }
                        getBaseMask(getFileSuffix(file));
                        mMediaPlayer.setDataSource(0L, path);
                        outputLog("offline setDataSource success (no encrypt)");
                        BJFileLog.d(DovPlayer.class,"offline setDataSource success (no encrypt)");

                    } else {
                        // Online playback gives the decoder the whole URL table (each entry with
                        // its uuid), not only the chosen path.
                        mMediaPlayer.setDataSource(0L, paths);
                        outputLog("onLine setDataSource success");
                        BJFileLog.d(DovPlayer.class,"onLine setDataSource success");
                    }
                }
                String finalPath = path;
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                try {
                    // Set before prepareAsync so that onPrepared, with no later start or pause
                    // call, leaves the player in PREPARED.
                    mTargetState = PlayerStatus.STATE_PREPARED;
                    outputLog("prepareAsync");
                    BJFileLog.d(DovPlayer.class,"prepareAsync");
                    mMediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    submitErrorEvent(-88011, null);
                }
                //播放URL埋点
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    Bundle bundle = BundlePool.obtain();
                    bundle.putString("string_data", finalPath);
                    submitPlayerEvent(-99001, bundle);
                });

            } catch (IllegalArgumentException ex) {
                handleDataSourceError(-88011,ex);
                //发错误码出去 return
                return;
            } catch (IllegalStateException ex) {
                handleDataSourceError(-88011,ex);
                return;
            } catch (SecurityException ex) {
                handleDataSourceError(-88011,ex);
                return;
            }

        }
    }


    //url 转 ip+domain
    private String convertToIPConnectPath(String path) {
        try {
            LPBJUrl url = LPBJUrl.parsePath(path);
            if (url != null) {
                String uip = ZenberixHttpDnsHelper.getInstance().getIp(url.getHost());
                return url.getProtocol() + "://" + uip + url.getPath();
            }
        } catch (NetworkOnMainThreadException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return path;
    }

//-------------------------------------------------------------take cache-----------------------------------------------------------------------

    private static OnDecodeListener onDecodeListener;

    public static void setOnDecodeListener(OnDecodeListener onDecodeListener) {
        DovPlayer.onDecodeListener = onDecodeListener;
    }

    /**
     * Plays a downloaded session through a cache data source that decrypts with a key derived from
     * the file suffix and the video size. A null session is reported as error -88020 without
     * touching the decoder. Unlike openVideo, the start-time options and the DNS and URL-refresh
     * hooks are not applied here.
     */
    private void openCacheVideo(SessionInfo mSessionInfo) {
        if(mSessionInfo == null){
            updateStatus(PlayerStatus.STATE_ERROR);
            mTargetState = PlayerStatus.STATE_ERROR;
            submitErrorEvent(-88020, null);
            return;
        }
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = createPlayer();
            } else {
                stop(false);
                outputLog("reset start");
                // The native decoder is reset directly, and reset() below resets it again along
                // with the offset, state and event.
                mMediaPlayer.reset();
                outputLog("reset over");
                reset();
                resetListener();
            }

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);

            updateStatus(PlayerStatus.STATE_INITIALIZED);
            //动态获取加密key
            String saltKey = getBaseMask(mSessionInfo.suffix);
            long saltValue = mSessionInfo.videoSize;
            // For a "wz1" suffix, each character of the base mask is shifted by the video size;
            // for any other suffix the base mask is empty and the key is null.
            char[] key = getNewMask(saltKey, saltValue);
            // Cache root folder for the session, e.g. fileFolder "/d", tag "v", sessionId "42"
            // gives "/d/v42".
            String rootDisk = getRootDisk(mSessionInfo);
            DovCacheMediaDataSource dataSource = new DovCacheMediaDataSource(rootDisk, mSessionInfo.tag, mSessionInfo.sessionId, mSessionInfo.videoSize, key);
            mMediaPlayer.setDataSource(dataSource);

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
            handleDataSourceError(-88011,ex);
            //发错误码出去 return
            return;
        } catch (IllegalStateException ex) {
            handleDataSourceError(-88011,ex);
            return;
        } catch (SecurityException ex) {
            handleDataSourceError(-88011,ex);
            return;
        }
    }

    /**
     * Puts both the reported state and the target state in ERROR, so a later onPrepared does not
     * start playback, then submits the code with the exception message.
     */
    private void handleDataSourceError(int errorCode,Exception ex) {
        ex.printStackTrace();
        updateStatus(PlayerStatus.STATE_ERROR);
        mTargetState = PlayerStatus.STATE_ERROR;
        Bundle bundle = BundlePool.obtain(ex.getMessage());
        submitErrorEvent(errorCode, bundle);
    }

    /**
     * Returns the text after the last dot: "a.b.wz1" gives "wz1", "clip." gives "", and a name
     * with no dot gives null.
     */
    private String getFileSuffix(File file) {
        String name = file.getName();
        int pos = name.lastIndexOf(".");
        if (pos == -1) {
            return null;
        } else {
            return name.substring(pos + 1);
        }
    }

    private String getRootDisk(SessionInfo sessionInfo) {
        return sessionInfo.fileFolder + File.separator + sessionInfo.tag + sessionInfo.sessionId;
    }

    /**
     * Changes each character to (code + saltValue) mod 256. For example, 'A' (65) with saltValue
     * 200 gives 265 % 256 = 9. An empty or null salt key gives null rather than an empty array.
     */
    private char[] getNewMask(String saltKey,long saltValue) {
        if(TextUtils.isEmpty(saltKey)){
            return null;
        }
        char[] value = saltKey.toCharArray();
        int index = 0;
        for (char word : value) {
            value[index] = (char) ((word + saltValue) % 256);
            index++;
        }
        return value;
    }

    private boolean available() {
        return (mMediaPlayer != null);
    }

    /**
     * Only a "wz1" suffix yields a non-empty mask; "mp4", null, empty and all other suffixes give
     * "".
     */
    private String getBaseMask(String videoSuffix) {
        String baseMask = "";
        //当视频是加密的时候才给baseMask
        if (!TextUtils.isEmpty(videoSuffix) && !videoSuffix.equals("mp4")) {
            if ("wz1".equals(videoSuffix)) {
                baseMask = "BASE_MASK_PLACEHOLDER";
            }
        }
        return baseMask;
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        // Outside PREPARED, PAUSED or PLAYBACK_COMPLETED the decoder is not touched, but the
        // target state below is still set, so a start called during preparation happens when
        // onPrepared runs.
        if (available()) {
            if (getPlayerState() == PlayerStatus.STATE_PREPARED
                    || getPlayerState() == PlayerStatus.STATE_PAUSED
                    || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                BJLog.d("player start");
                mMediaPlayer.start();
                updateStatus(PlayerStatus.STATE_STARTED);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The start event is posted to the main thread, so the position it carries is read
                // when the task runs, not when start() is called.
                mainHandler.post(() -> {
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("int_arg2", getCurrentPosition());
                    submitPlayerEvent(-99004, bundle);
                });
            }
        }
        mTargetState = PlayerStatus.STATE_STARTED;
        BJLog.d("start...");
    }


    /**
     * 暂停播放器
     */
    @Override
    public void pause() {
        // The decoder is paused whatever state it is in; exceptions from it are swallowed, and the
        // target state is still set to PAUSED.
        try {
            if (available()) {
                mMediaPlayer.pause();
                updateStatus(PlayerStatus.STATE_PAUSED);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1",getCurrentPosition());
                submitPlayerEvent(-99005,bundle);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_PAUSED;
    }

    @Override
    public void resume() {
        try {
            // Only a PAUSED player is resumed; in any other state only the target state changes to
            // STARTED.
            if (available() && getPlayerState() == PlayerStatus.STATE_PAUSED) {
                mMediaPlayer.start();
                updateStatus(PlayerStatus.STATE_STARTED);
                submitPlayerEvent(-99006, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_STARTED;
    }

    /**
     * 调整位置
     */
    @Override
    public void seekTo(int msec) {
        // Seeks at or past the duration are dropped without any event, as is any seek while not
        // PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETED; the seek event is submitted before the
        // decoder seek starts.
        if (available() && msec < getDuration() && (getPlayerState() == PlayerStatus.STATE_PREPARED
                || getPlayerState() == PlayerStatus.STATE_STARTED
                || getPlayerState() == PlayerStatus.STATE_PAUSED
                || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", msec);
            submitPlayerEvent(-99013, bundle);
            mMediaPlayer.seekTo(msec);
            BJFileLog.d(DovPlayer.class, "seekTo " + msec);
        }

    }


    /**
     * 停止播放
     */
    @Override
    public synchronized void stop() {
        stop(true);
    }

    @Override
    public void reset() {
        // The decoder log is read before the native reset, and the reset event is submitted only
        // when a decoder exists.
        if (available()) {
            resetStartOffset();
            updateStatus(PlayerStatus.STATE_IDLE);
            submitPlayerLog();
            mMediaPlayer.reset();
            submitPlayerEvent(-99008, null);
        }
        mTargetState = PlayerStatus.STATE_IDLE;
    }

    /**
     * Acts only in PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETED; stopOnNative false is used
     * when a reset will follow at once. The target state is set to STOPPED in every case, so a
     * pending prepare ends in reset().
     */
    private void stop(boolean stopOnNative) {
        if (available()
                && (getPlayerState() == PlayerStatus.STATE_PREPARED
                || getPlayerState() == PlayerStatus.STATE_STARTED
                || getPlayerState() == PlayerStatus.STATE_PAUSED
                || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            if (stopOnNative) {
                mMediaPlayer.stop();
            }
            resetStartOffset();
            updateStatus(PlayerStatus.STATE_STOPPED);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99007, bundle);
            });
        }
        mTargetState = PlayerStatus.STATE_STOPPED;
    }

    /**
     * Does nothing unless server timestamps are on, so the offset fields keep their values in
     * plain mode, where they are not read.
     */
    private void resetStartOffset(){
        if(isSupportServerTimestamp){
            needResetStartOffset = false;
            positionOffset = 0;
        }
    }

    /**
     * 判断播放器是否在播放状态
     */
    @Override
    public boolean isPlaying() {
        // Avoids asking the decoder in the ERROR state and reports false instead.
        if (available() && getPlayerState() != PlayerStatus.STATE_ERROR) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        // Narrowing cast: positions past Integer.MAX_VALUE milliseconds wrap around.
        return (int) getAccurateCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) getAccurateDuration();
    }

    @Override
    public long getAccurateCurrentPosition() {
        long position = 0;
        // Outside the four active states the position is 0, including before preparation and after
        // stop.
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED
                || getPlayerState() == PlayerStatus.STATE_STARTED
                || getPlayerState() == PlayerStatus.STATE_PAUSED
                || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            if(isSupportServerTimestamp){
                long currentPosition = mMediaPlayer.getCurrentPosition();
                // The first negative reading fixes the offset so the position reads 0. For
                // example, raw -5000 gives offset 5000, and a later raw 2000 reports 7000. After a
                // positive reading, a raw 0 clears the offset, which lets a restarted stream
                // report from zero.
                if(currentPosition<0&&positionOffset == 0){
                    positionOffset = -currentPosition;
                } else if(currentPosition == 0 && needResetStartOffset){
                    positionOffset = 0;
                } else if(currentPosition>0) {
                    needResetStartOffset = true;
                }
                return (currentPosition + positionOffset);
            } else {
                return mMediaPlayer.getCurrentPosition();
            }

        }
        return position;
    }

    @Override
    public long getAccurateDuration() {
        // Duration is 0 in ERROR, INITIALIZED and IDLE; every other state asks the decoder.
        if (available() && getPlayerState() != PlayerStatus.STATE_ERROR &&
                getPlayerState() != PlayerStatus.STATE_INITIALIZED && getPlayerState() != PlayerStatus.STATE_IDLE) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if(available()){
            return mMediaPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if(available()){
            return mMediaPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
    /**
     * 释放相关信息
     */
    @Override
    public void destroy() {
        // The listeners are detached before release so no callback arrives during teardown; the
        // decoder log is read after release and before the field is cleared.
        if (available()) {
            updateStatus(PlayerStatus.STATE_IDLE);
            resetListener();
            mMediaPlayer.release();
            submitPlayerLog();
            mMediaPlayer =null;
            submitPlayerEvent(-99009, null);
        }

        // Runs even when no decoder exists, and clears the static decode listener shared by all
        // instances.
        onDecodeListener = null;
        if(fileMediaDataSource != null) {
            fileMediaDataSource.destroy();
            fileMediaDataSource = null;
        }
    }

    private void submitPlayerLog(){
        // Collects the decoder's log text into a 4096-char buffer and sends it as an error report
        // tagged "dov player"; mMediaPlayer must be non-null.
        StringBuilder sb = new StringBuilder(4096);
        mMediaPlayer.getLogContent(sb);
        //上传error
        HashMap<String, String> stat = new HashMap<>();
        stat.put("dov", sb.toString());
        stat.put("type","dov player");
        notifyPlayerErrorReport(stat, mDeprecated, mDeprecated);
    }


    /**
     * 设置开始时间
     */
    @Override
    public void setStartPosition(int time) {
        // Only stored here; it takes effect on the next open, when setUpOptions passes it to the
        // decoder.
        BJFileLog.d(DovPlayer.class, "set SSTime " + time);
        mStartSeekPos = time;
    }



    @Override
    public int getSSTime() {
        return mStartSeekPos;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }


    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public int getVideoType() {
        if(available()){
            return mMediaPlayer.getVideoType();
        }
        return 0;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.DovPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        try {
            if (available()) {
                mMediaPlayer.setDisplay(sh);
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
    public void setVolume(float leftVolume, float rightVolume) {
        if (available()) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void setAudioStreamType(int type) {
        if (available()) {
            mMediaPlayer.setAudioStreamType(type);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (available()) {
            mMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean isLooping() {
        return available() && mMediaPlayer.isLooping();

    }

    /**
     * The speed event is submitted only when a decoder exists; with no decoder the speed is not
     * kept for later.
     */
    @Override
    public void setSpeed(float speed) {
        if(available()){
            mMediaPlayer.setSpeed(speed);
            Bundle bundle = BundlePool.obtain();
            bundle.putFloat("float_data",speed);
            submitPlayerEvent(-99053,bundle);
        }
    }

    /**
     * Called before a decoder is reused or released, so callbacks stop reaching this object; the
     * seek-complete listener is not cleared here.
     */
    private void resetListener() {
        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
    }

    //------------------------------------------Listener-----------------------------------------------------

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        submitBufferingUpdate(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Both the target and the reported state move to PLAYBACK_COMPLETED, so a later start()
        // can replay from there.
        mTargetState = PlayerStatus.STATE_PLAYBACK_COMPLETED;
        updateStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
        submitPlayerEvent(-99016, null);
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        BJLog.d(TAG, "Error: " + what + "," + extra);
        updateStatus(PlayerStatus.STATE_ERROR);
        mTargetState = PlayerStatus.STATE_ERROR;
        Bundle bundle = BundlePool.obtain();
        // Code 10001 is reported as a buffering timeout. For -101 the player pauses and seeks to
        // the position in extra, then falls through to the default case and also reports a parse
        // error. Every other code is reported as a parse error, always with error code -88011.
        switch (what) {

            case 10001:
                bundle.putString("string_data", "视频缓冲超时:" + what);
                submitErrorEvent(-88011, bundle);
                break;
            case -101: {
                pause();
                BJLog.e("-101 invoke! currentPosition=" + getCurrentPosition() + ", impl_error=" + extra);
                seekTo(extra);
            }
            // 继续上报解析错误
            default: {
                bundle.putString("string_data", "视频解析错误:" + what);
                submitErrorEvent(-88011, bundle);
            }
        }
    }

    @Override
    public void onInfo(MediaPlayer mp, int what, int extra) {
        BJLog.d("onInfoM", what + ":" + extra);
        switch (what) {
            case 3:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                //首帧显示
                BJLog.d("first frame arrive");
                PlayerStatisticsHelper.saveStep(PlayerStatisticsHelper.STEP_31, System.currentTimeMillis());
                submitPlayerEvent(-99055, null);
                submitPlayerEvent(-99015, null);
                break;
            case 700:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case 701:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99010, bundle);
                break;
            case 702:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                bundle = BundlePool.obtain();
                bundle.putInt("int_arg2", getCurrentPosition());
                //extra 右移 8 位为 1 时先补发 seek 完成事件
                if (extra >> 8 == 1) {
                    submitPlayerEvent(-99014, null);
                }
                submitPlayerEvent(-99011, bundle);
                break;
            case 800:
                BJLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                submitPlayerEvent(-99025, null);
                break;
            case 801:
                BJLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                submitPlayerEvent(-99026, null);
                break;
            case 802:
                BJLog.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                submitPlayerEvent(-99027, null);
                break;
            case 901:
                BJLog.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                submitPlayerEvent(-99029, null);
                break;
            case 902:
                BJLog.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                submitPlayerEvent(-99030, null);
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Records the prepare-done time for the statistics step, then marks the player PREPARED
        // before the target state is acted on, because start() and the others check the state.
        PlayerStatisticsHelper.saveStep(PlayerStatisticsHelper.STEP_26, System.currentTimeMillis());
        BJLog.d("player on prepare, loading for play");
        BJLog.d(TAG, "onPrepared...");
        BJFileLog.d(DovPlayer.class, "onPrepared...");
        updateStatus(PlayerStatus.STATE_PREPARED);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", getCurrentPosition());
        submitPlayerEvent(-99018, bundle);
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        BJLog.d(TAG, "mTargetState = " + mTargetState);
        // Replays the caller's last request: STARTED starts, PAUSED pauses, STOPPED or IDLE
        // resets; PREPARED, set by the open methods, leaves the player ready and waiting.
        if (mTargetState == PlayerStatus.STATE_STARTED) {
            start();
        } else if (mTargetState == PlayerStatus.STATE_PAUSED) {
            pause();
        } else if (mTargetState == PlayerStatus.STATE_STOPPED || mTargetState == PlayerStatus.STATE_IDLE) {
            reset();
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        BJLog.d(TAG, "EVENT_CODE_SEEK_COMPLETE");
        submitPlayerEvent(-99014, null);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The width and height stored come from the decoder, while the event carries the callback
        // arguments; the two extra ints are always 0.
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", width);
        bundle.putInt("int_arg2", height);
        bundle.putInt("int_arg3", 0);
        bundle.putInt("int_arg4", 0);
        submitPlayerEvent(-99017, bundle);
    }
}
