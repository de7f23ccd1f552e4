/*
 * The public contract of the video player. It covers playback control and queries, setup methods
 * that each choose a media source, listener registration, definition, rate and volume controls,
 * and configuration toggles. It extends LifecycleObserver so that VideoPlayerFactory.Builder can
 * attach an instance to a Lifecycle. Before returning the player, the builder calls
 * supportStreamingTimestamp, supportBackgroundAudio, supportLooping, disableDataStatistic,
 * setPreferredDefinitions, enableBreakPointMemory and setUserInfo on it.
 */
package com.zenberix.wzzbvideoplayer;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.LifecycleObserver;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.bean.PseudoLiveVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferedUpdateListener;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferingListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheInfoListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheInitListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheProgressChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener;
import com.zenberix.wzzbvideoplayer.listeners.OnLogReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnNetworkDetectListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayingTimeChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPrepareListener;
import com.zenberix.wzzbvideoplayer.listeners.OnReReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSeekCompleteListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSpeedChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnTokenInvalidListener;
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSignalInitListener;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

import java.util.List;

public interface ZenbeRixVideoPlayer extends LifecycleObserver {

    /**
     * Positions are ints here. getAccurateCurrentPosition and getAccurateDuration return long
     * counterparts.
     */
    void seek(int position);

    int getCurrentPosition();

    /**
     * The long counterpart of getCurrentPosition.
     */
    long getAccurateCurrentPosition();

    int getDuration();

    /**
     * The long counterpart of getDuration.
     */
    long getAccurateDuration();

    int getVideoWidth();

    int getVideoHeight();

    void pause();

    void play();

    void rePlay();

    void addOnFirstFrameListener(OnFirstFrameListener firstFrameListener);

    /**
     * Builder.build always calls this with its flag, which is false unless it was set.
     */
    void supportBackgroundAudio(boolean support);

    /**
     * The Builder has no advertisement option, so callers must set this on the player directly.
     */
    void supportAdvertisement(boolean support);

    /**
     * Builder.build always calls this with its flag, which defaults to false.
     */
    void supportLooping(boolean support);

    boolean isPlaying();

    boolean isOffline();

    PlayerStatus getPlayerStatus();

    /**
     * Each setup method describes a different source. The remaining methods take a ready-made
     * item, a list of streams or pseudo-live info.
     */
    void setupOnlineStreamWithSessionId(String sessionId, String partnerId, String sign);

    void setupWithEntity(String entityNumber, String userNumber, String sessionNumber);

    void setupWithPath(String path, String signal);

    /**
     * The room and video variants pass timestamp, expiry and encryption flags as strings.
     */
    void setupWithRoomId(String sign, String partnerId, String classId, String userNumber, String timestamp, String expiresIn, String isEncrypted, String sessionId, String subRoomId);

    void setupWithVideoId(String sign, String partnerId, String videoId, String userNumber, String timestamp, String expiresIn, String isEncrypted, String sessionId, String subRoomId);

    void setupWithVideoItem(VideoItem videoItem);

    void setupWithDirectVideoItem(DirectVideoItem audioVideoProfile);

    void setupWithDirectStreams(List<DirectStreamItem> items);

    void setupWithPseudoLiveVideoInfo(PseudoLiveVideoInfo videoInfo);

    /**
     * Only status and playing-time listeners have a remove method. The other add methods have no
     * counterpart in this interface.
     */
    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener change);

    void removePlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPrepareListener(OnPrepareListener prepareListener);

    void addOnBufferingListener(OnBufferingListener bufferingListener);

    void addOnBufferUpdateListener(OnBufferedUpdateListener bufferedUpdateListener);

    void addOnCacheInfoListener(OnCacheInfoListener cacheInfoListener);

    void addOnCacheInitListener(OnCacheInitListener cacheInitListener);

    void addOnCacheProgressChangeListener(OnCacheProgressChangeListener listener);

    void addOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void removePlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnVideoSignalInitListener(OnVideoSignalInitListener videoSignalInitListener);

    void addOnSpeedChangeListener(OnSpeedChangeListener speedChangeListener);

    /**
     * Network detection uses set rather than add, like the token-invalid listener.
     */
    void setOnNetworkDetectListener(OnNetworkDetectListener networkDetectListener);

    void addOnPlayerErrorListener(OnPlayerErrorListener playerErrorListener);

    void setAutoPlay(boolean autoPlay);

    int getErrorCode();

    String getErrorMsg();

    int getBufferPercentage();

    void addReportListener(OnLogReportListener reportListener);

    void addReReportListener(OnReReportListener reReportListener);

    VideoDefinition getCurrentDefinition();

    List<VideoDefinition> getDefinitionList();

    /**
     * Returns a boolean outcome. The candidates come from getDefinitionList.
     */
    boolean changeDefinition(VideoDefinition definition);

    void setPlayRate(float rate);

    float getPlayRate();

    Bitmap takeSnapshot();

    void setPlayerVolume(float volume);

    ZenbeRixPlayerView getPlayerView();

    void setOnTokenInvalidListener(OnTokenInvalidListener onTokenInvalidListener);

    /**
     * Takes any Iterable. The Builder passes its List only when one was set.
     */
    void setPreferredDefinitions(Iterable<VideoDefinition> definitions);

    void setCustomParams(CustomParams params);

    CustomParams getCustomParams();

    void release();

    void stop();

    /**
     * Kept alongside addOnFirstFrameListener, which takes the same listener type.
     */
    @Deprecated
    void addOnFirstFrame(OnFirstFrameListener firstFrameListener);

    /**
     * VideoPlayerFactory.createPlayerView(context) produces a ZenbeRixPlayerView that can be passed
     * here.
     */
    void bindPlayerView(ZenbeRixPlayerView playerView);

    /**
     * Builder.build still calls this when either the name or the identity is non-empty.
     */
    @Deprecated
    void setUserInfo(String username, String userTitlename);

    /**
     * Builder.build calls this only after disableDataStatistic() was used on the builder.
     */
    void disableDataStatistic();

    /**
     * Builder.build always calls this with its flag, which defaults to false.
     */
    void supportStreamingTimestamp(boolean support);

    /**
     * 启用断点播放
     *
     * @param context
     */
    void enableBreakPointMemory(Context context);

    /**
     * 检查是否记录过上次该视频播放的位置
     *
     * @param videoId
     * @param sessionId
     * @param userNumber
     * @return
     */
    boolean isHaveBreakPoint(String videoId, String sessionId, String userNumber);

    /**
     * 立即更新记录的播放位置
     */
    void memoryHelperUpdateImmediately();

}
