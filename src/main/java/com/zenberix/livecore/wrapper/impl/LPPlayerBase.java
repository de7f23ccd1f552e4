/*
 * Abstract base for live players that holds the per-user state its subclasses share: a map of
 * media models keyed by an integer, a replaying stream of first-frame size models, per-user volume
 * subjects and a listener list. The constructor starts Rock with the current user id and deploy
 * type, so the SDK context must already hold a current user and an Android context. Subclasses
 * report engine events through publishFirstFrame and notifyVolumeChange. The other LPPlayer
 * methods default to no-ops, false, UDP or empty observables, so a subclass overrides only what it
 * supports. release clears listeners and media models and completes the first-frame stream.
 */
package com.zenberix.livecore.wrapper.impl;

import android.app.Application;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenberix.live.infs.log.rock.Rock;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.utils.LPKVOSubject;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.listener.LPPlayerListener;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LPPlayerBase implements LPPlayer {
    public LPSDKContext sdkContext;
    public ConcurrentHashMap<Integer, LPMediaModel> chmUserMediaModel; // 映射 用户流

    // 窗口model
    private ReplaySubject<LPVideoSizeModel> publishSubjectOfFirstFrameRendered;

    // 音量
    private ConcurrentHashMap<String, LPKVOSubject<Integer>> observableOfVolumeChanges;

    /**
     * A plain ArrayList with no synchronization, so listeners should be added and removed on the
     * same thread that publishes first frames.
     */
    public ArrayList<LPPlayerListener> playerListeners;

    public LPPlayerBase(LPSDKContext lpSDKContext) {
        this.sdkContext = lpSDKContext;
        chmUserMediaModel = new ConcurrentHashMap<>();
        // ReplaySubject keeps every first-frame model, so a subscriber that arrives after several
        // users started playing still receives all of their sizes.
        publishSubjectOfFirstFrameRendered = ReplaySubject.create();
        observableOfVolumeChanges = new ConcurrentHashMap<>();
        playerListeners = new ArrayList<>();

        // Runs inside the superclass constructor, so any subclass fields are still unset while
        // Rock is initialised.
        initRock();
    }

    // 初始化Rock
    private void initRock() {
        int deployType = LiveSDK.getDeployType().getType();
        Log.d("rock", "userId " + sdkContext.getCurrentUser().userId);
        // Casts the application context to Application, so getContext() must come from an Android
        // component whose application context is an Application.
        Rock.INSTANCE.initRock((Application) sdkContext.getContext().getApplicationContext(),
                sdkContext.getCurrentUser().userId, "1", deployType);
    }

    @Override
    public void setCurrentUdpDownLinkIndex(int index) {

    }

    @Override
    public int getCurrentUdpDownLinkIndex() {
        return 0;
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType type) {
        return false;
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return Observable.empty();
    }


    @Override
    public LPConstants.LPLinkType getLinkType() {
        return LPConstants.LPLinkType.UDP;
    }

    @Override
    public void visibilityVideoView() {

    }

    @Override
    public void goneVideoView() {

    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams holderParam, RelativeLayout.LayoutParams userNameParam) {

    }

    @Override
    public void addPlayerListener(LPPlayerListener listener) {
        // Checks with equals before adding, so registering the same listener twice still gives
        // only one onReadyToPlay call per frame.
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    @Override
    public void removePlayerListener(LPPlayerListener listener) {
        playerListeners.remove(listener);
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfFirstFrame() {
        return publishSubjectOfFirstFrameRendered;
    }

    /**
     * 发布第一帧
     *
     * @param sizeModel
     */
    public final void publishFirstFrame(LPVideoSizeModel sizeModel) {
        // The stream is fed before the listeners, so subscribers see the size model first. After
        // release has completed the subject, the emission no longer reaches subscribers.
        publishSubjectOfFirstFrameRendered.onNext(sizeModel);
        // A listener must not add or remove listeners from inside onReadyToPlay, because the
        // for-each iterator of the ArrayList would throw ConcurrentModificationException.
        for (LPPlayerListener listener : playerListeners) {
            listener.onReadyToPlay(sizeModel.userId);
        }
    }

    @Override
    public void rePlaySetBuffer() {

    }

    @Override
    public void replay(String userId) {

    }

    @Override
    public void onSizeChanged(String userId) {

    }

    /**
     * 清空
     */
    @Override
    public void release() {
        playerListeners.clear();
        chmUserMediaModel.clear();
        // Subscribers receive completion. A later subscriber still gets the replayed models
        // followed by completion. The volume subjects are not cleared here.
        publishSubjectOfFirstFrameRendered.onComplete();
    }

    /**
     * 发起音量
     *
     * @param userId
     * @param luVolume
     */
    public void notifyVolumeChange(String userId, Integer luVolume) {
        // A value is delivered only if getObservableOfVolumeChange has already created a subject
        // for this userId; otherwise it is dropped.
        LPKVOSubject<Integer> subject = observableOfVolumeChanges.get(userId);
        if (subject != null) {
            subject.setParameter(luVolume);
        }
    }

    @Override
    public Flowable<Integer> getObservableOfVolumeChange(String userId) {
        LPKVOSubject<Integer> subject = observableOfVolumeChanges.get(userId);
        // The subject is created on first request and reused after that, so every caller for one
        // userId shares a single source of volume values.
        if (subject == null) {
            subject = new LPKVOSubject<>();
            observableOfVolumeChanges.put(userId, subject);
        }
        return subject.newObservableOfParameterChanged();
    }
}
