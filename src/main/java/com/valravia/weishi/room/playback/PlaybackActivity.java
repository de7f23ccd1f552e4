/*
 * Hosts non-flow playback on top of AbsPlaybackActivity. The parameter list passed to
 * setPlaybackData is loaded into the ZenbeRixPlayBackEngine singleton. onCreate registers the
 * activity as listener for the playback view's completion, switch, projection, back, first-frame,
 * current-params and DND events. The activity also answers the component model's view calls by
 * forwarding dialogs, dot status, red envelopes and DND changes to mPlaybackView. As in the flow
 * screen, the first frame triggers a single sign-in, and completion or exit posts the play
 * position on the default EventBus. Many listener callbacks are left empty.
 */
package com.valravia.weishi.room.playback;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.valravia.weishi.room.dialog.SignDialog;
import com.valravia.weishi.room.tools.SignTool;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.flow.base.IPlaybackParamsWrapper;
import com.zenberix.playback.flow.base.PlaybackComponentModel;
import com.zenberix.playback.flow.model.LiveSystemDotData;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.ui.activity.AbsPlaybackActivity;
import com.zenberix.playback.ui.listener.OnBackPressedListener;
import com.zenberix.playback.ui.listener.OnPlayCompleteListener;
import com.zenberix.playback.ui.listener.OnPlayCurrListener;
import com.zenberix.playback.ui.listener.OnPlaySwitchListener;
import com.zenberix.playback.ui.listener.OnProjectionScreenListener;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.listeners.OnDNDStatusChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaybackActivity extends AbsPlaybackActivity implements
        PlaybackComponentModel.View, OnPlayCompleteListener,
        OnPlaySwitchListener, OnPlayCurrListener, OnProjectionScreenListener, OnBackPressedListener, OnFirstFrameListener
        , OnDNDStatusChangeListener {

    /**
     * Created by executeSign on the first frame and released by destructor.
     */
    private SignTool mSignTool; //签到

    /**
     * Guards onFirstFrame so executeSign runs at most once.
     */
    private boolean isExecuteFirstFrame;//是否执行了首帧

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If mPlaybackView is still null here, no listener is registered, so neither the sign-in
        // nor the completion save will ever fire.
        initListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected List<IVideoInfoParams> loadReStoreData() {
        // This class supplies no restore list of its own.
        return null;
    }

    @Override
    protected void setPlaybackData(List<IVideoInfoParams> paramsList) {
        // Background audio and the data set are applied before load(), so load works on the list
        // just passed in.
        ZenbeRixPlayBackEngine.getInstance().setSupportBackgroundAudio(true);
        ZenbeRixPlayBackEngine.getInstance().setDataSet(paramsList);
        ZenbeRixPlayBackEngine.getInstance().load();
    }

    private void initIframeCallback(PlaybackView playbackView) {
    }

    private void initShareListener(PlaybackView playbackView) {
    }


    /**
     * Registers this activity for every playback view callback it implements. The two init helpers
     * are called first but have empty bodies.
     */
    private void initListener() {
        if (mPlaybackView != null) {
            initIframeCallback(mPlaybackView);
            initShareListener(mPlaybackView);
            mPlaybackView.setOnPlayCompleteListener(this);
            mPlaybackView.setPlaySwitchListener(this);
            mPlaybackView.setProjectionScreenListener(this); //设置投屏回调
            mPlaybackView.setBackPressedListener(this);  //设置返回事件
            mPlaybackView.setFirstFrameListener(this);
            mPlaybackView.setPlayCurrListener(this);
            mPlaybackView.setDNDStatusChangeListener(this);
        }
    }

    @Override
    protected void setOnNetworkDetectListener(PlaybackView playbackView) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destructor();
    }

    @Override
    protected void onExit() {
        WSLiveModule.setExitRoom(true);
        saveProgress(null);
        destructor();
        super.onExit();
    }
    /**
     * Hands the component model's dialog to the inherited showDialogFragment with the same tag.
     */
    @Override
    public void onShowDialogFragment(DialogFragment dialogFragment, String dialogTag) {
        showDialogFragment(dialogFragment, dialogTag);
    }

    @Override
    public Context getContext() {
        // The activity itself is the Context the component model works with.
        return this;
    }


    @Override
    public void notifyDotStatus(PBDotModel pointConfig, LiveSystemDotData dotStatusModel) {
        if (mPlaybackView != null) {
            // A null dotStatusModel still yields a PointStatus, only with its fields left at their
            // defaults.
            mPlaybackView.setPointStatus(pointConfig, transformLiveSystemDotData2PointStatus(dotStatusModel));
        }

    }


    @Override
    public void onBackPressed(IPlaybackParamsWrapper currVideoInfoParams) {
        // Both back-press callbacks end in the activity's own onBackPressed.
        onBackPressed();
    }

    @Override
    public void saveProgress(IPlaybackParamsWrapper iPlaybackParamsWrapper) {
        // This override does not call super.saveProgress, so its only effect is the posted event,
        // and nothing is posted without a view.
        if (mPlaybackView == null) {
            return;
        }
        int playPosition = mPlaybackView.getCurrentPosition();
        // An empty courseId is posted when there are no current params or no BIZ params.
        String lessonId = "";
        if (mPlaybackView.getCurrVideoInfoParams() != null && mPlaybackView.getCurrVideoInfoParams().getBIZParams() != null) {
            lessonId = mPlaybackView.getCurrVideoInfoParams().getBIZParams().lessonId;
        }
        DownloadEventType type = new DownloadEventType(DownloadEventType.ASYNC_PLAY_POSITION);
        type.add("currentPlayPosition", String.valueOf(playPosition));
        type.add("courseId", lessonId);
        EventBus.getDefault().post(type);
    }

    @Override
    public void changeDNDStatus(boolean b) {
        if (mPlaybackView != null) {
            mPlaybackView.changeDNDStatus(b);
        }
    }

    @Override
    public IPlaybackParamsWrapper getCurrVideoInfo() {
        // Returns null when there is no view, or when the current params are not an
        // IPlaybackParamsWrapper.
        IPlaybackParamsWrapper paramWrapper = null;
        if (mPlaybackView != null) {
            IVideoInfoParams videoInfoParams = mPlaybackView.getCurrVideoInfoParams();
            if (videoInfoParams instanceof IPlaybackParamsWrapper) {
                paramWrapper = (IPlaybackParamsWrapper) videoInfoParams;
            }
        }
        return paramWrapper;
    }

    @Override
    public void addPkBar() {

    }


    @Override
    public void notifyOpenedRedEnvelope(String openedRedEnvelopeId) {
        if (mPlaybackView != null) {
            mPlaybackView.notifyOpenedRedEnvelope(openedRedEnvelopeId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies text, star counts, result, percent score and score type one by one. A null input
     * returns an empty PointStatus instead of null, so callers can pass it on unchecked.
     */
    public static PBConstants.PointStatus transformLiveSystemDotData2PointStatus(LiveSystemDotData dotData) {
        PBConstants.PointStatus point = new PBConstants.PointStatus();
        if (dotData != null) {
            point.pointStatusText = dotData.getMsg();
            point.starCount = dotData.getStarCount();
            point.maxStarCount = dotData.getMaxStarCount();
            point.pointStatusValue = dotData.getResult();
            point.percentScore = dotData.getPercentScore();
            point.scoreType = dotData.getScoreType();
        }
        return point;
    }

    @Override
    public void onShowForScreen() {

    }

    @Override
    public BaseDialogFragment projectionScreenGuideIconClick(Context context, int position) {

        return null;
    }

    @Override
    public void onSwitch(IVideoInfoParams lastParams) {

    }

    @Override
    public void onCurrParams(IVideoInfoParams currParams) {

    }

    @Override
    public boolean onBackPressed(IVideoInfoParams params, int paramsIndex, int totalPlayTime) {
        onBackPressed();
        // Always returns false after delegating to the activity's back handling.
        return false;
    }

    @Override
    public void onPlayComplete(IVideoInfoParams currParams) {
        // Saves progress each time a video completes, not just on exit.
        saveProgress(null);
    }

    @Override
    public void onFirstFrame() {
        if (isExecuteFirstFrame) {
            return;
        }
        // The flag is set before executeSign, so a missing room id also stops any later retry.
        isExecuteFirstFrame = true;
        executeSign();
    }

    @Override
    public void onDNDStatusChange(boolean b) {

    }

    /**
     * 释放资源
     */
    private void destructor() {
        // Null-checked, so the call from onDestroy after onExit is harmless.
        if (mSignTool != null) {
            mSignTool.clear();
            mSignTool = null;
        }
    }

    /**
     * 执行签到
     */
    private void executeSign() {
        if (mPlaybackView == null) {
            return;
        }
        String roomId = null;
        if (mPlaybackView.getCurrVideoInfoParams() != null && mPlaybackView.getCurrVideoInfoParams().getVideoInfoParams() != null) {
            roomId = mPlaybackView.getCurrVideoInfoParams().getVideoInfoParams().getBigRoomId();
        }
        if (roomId == null) {
            return;
        }
        // The tool is only created once a non-null room id exists.
        mSignTool = new SignTool(this, roomId, false);
        mSignTool.setOnClickQuitRoomListener(new SignDialog.OnClickQuitRoomListener() {
            @Override
            public void quitRoom() {
                // Quitting from the sign dialog runs the same save-and-release exit as the
                // activity.
                onExit();
            }
        });
        mSignTool.show();
    }
}
