/*
 * Declares the playback side of a live session. Remote users' audio and video are played, closed
 * and replayed by user id and rendered into LPPlayerView instances. RxJava streams report first
 * frames, per-peer volume and link type changes. Listeners can be added and removed, and the link
 * type and UDP downlink index can be set and read.
 */
package com.zenberix.livecore.wrapper;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.listener.LPPlayerListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo;
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设置连接对象
 * 播放音视频 包括设置各项参数
 * 管理音视频的状态
 * 监听连接状态，并回调
 */
public interface LPPlayer {
    void changeZOrderMediaOverlayByUserId(String toUserId, boolean zOrderMedia);

    void setNewLogView(View view);

    void playAudio(String userId);

    void playAVClose(String userId);

    void goneVideoView();

    void visibilityVideoView();

    boolean playVideo(IUserModel user, LPPlayerView playerView);

    /**
     * Takes separate layout params for the presenter's view and the assistant's view.
     */
    void setLayoutParams(RelativeLayout.LayoutParams presenterLayoutParams,
                         RelativeLayout.LayoutParams assistantLayoutParas);

    boolean isVideoPlaying(String userId);

    void onSizeChanged(String userId);

    void mute();

    void unMute();

    Observable<LPVideoSizeModel> getObservableOfFirstFrame();

    /**
     * A Flowable per peer id, so a fast stream of volume levels can be consumed with backpressure.
     */
    Flowable<Integer> getObservableOfVolumeChange(String peerId);

    void setCurrentUdpDownLinkIndex(int index);

    int getCurrentUdpDownLinkIndex();

    LPConstants.LPLinkType getLinkType();

    void addPlayerListener(LPPlayerListener listener);

    boolean setLinkType(LPConstants.LPLinkType type);

    void replay(String toUserId);

    LPXStreamStreamStatus getStreamStatus();

    LPXStreamReportInfo getReportInfo();

    /**
     * Returned as a ConcurrentHashMap keyed by Integer, so callers can iterate it while other
     * threads update it without ConcurrentModificationException.
     */
    ConcurrentHashMap<Integer, LPAVMediaModel> getChmUserStream();

    ConcurrentHashMap<Integer, LPMediaModel> getChmUserMediaModel();

    void rePlaySetBuffer();

    void release();

    void removePlayerListener(LPPlayerListener listener);

    Observable<LPConstants.LPLinkType> getObservableOfLinkType();
}
