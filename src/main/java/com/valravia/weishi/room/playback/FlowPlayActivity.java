/*
 * Adds a one-time sign-in prompt and progress reporting to the flow playback screen. onCreate
 * registers the activity for the inherited mPlaybackView's first-frame and play-complete
 * callbacks. The first frame builds and shows a SignTool for the current room. Completion and exit
 * both report progress through saveProgress, which posts the current position and lesson id on the
 * default EventBus. The SignTool lives in mSignTool until destructor releases it, which both
 * onExit and onDestroy call.
 */
package com.valravia.weishi.room.playback;

import android.os.Bundle;

import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.valravia.weishi.room.dialog.SignDialog;
import com.valravia.weishi.room.tools.SignTool;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.flow.FlowPlaybackActivity;
import com.zenberix.playback.flow.base.IPlaybackParamsWrapper;
import com.zenberix.playback.ui.listener.OnPlayCompleteListener;
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener;

import org.greenrobot.eventbus.EventBus;

public class FlowPlayActivity extends FlowPlaybackActivity implements OnFirstFrameListener, OnPlayCompleteListener {
    /**
     * Keeps the sign-in to at most one run per activity instance, even if the player reports a
     * first frame again.
     */
    private boolean isExecuteFirstFrame;

    /**
     * Set only by executeSign when a room id is found, and cleared by destructor.
     */
    private SignTool mSignTool; //签到


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPlaybackView is read only after super.onCreate has run.
        mPlaybackView.setFirstFrameListener(this);
        mPlaybackView.setOnPlayCompleteListener(this);
    }

    @Override
    protected void onExit() {
        // The exit flag is set before progress is saved and the sign tool released, and before the
        // base class exits.
        WSLiveModule.setExitRoom(true);
        // Null is enough here, because the override reads position and lesson id from
        // mPlaybackView rather than from the argument.
        saveProgress(null);
        destructor();
        super.onExit();
    }


    @Override
    public void onFirstFrame() {
        if (isExecuteFirstFrame) {
            return;
        }
        // The flag is set even when executeSign returns early for a missing room id, so later
        // frames never retry the sign-in.
        isExecuteFirstFrame = true;
        executeSign();
    }

    @Override
    public void onPlayComplete(IVideoInfoParams iVideoInfoParams) {
        saveProgress(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destructor is null-checked, so calling it again after onExit has already cleared the
        // tool does nothing.
        destructor();
    }

    @Override
    public void saveProgress(IPlaybackParamsWrapper iPlaybackParamsWrapper) {
        // The base class save runs first, so it still happens when mPlaybackView is null and no
        // event is posted.
        super.saveProgress(iPlaybackParamsWrapper);
        if (mPlaybackView == null) {
            return;
        }
        int playPosition = mPlaybackView.getCurrentPosition();
        // An empty courseId is sent when there are no current params or no BIZ params.
        String lessonId = "";
        if (mPlaybackView.getCurrVideoInfoParams() != null && mPlaybackView.getCurrVideoInfoParams().getBIZParams() != null) {
            lessonId = mPlaybackView.getCurrVideoInfoParams().getBIZParams().lessonId;
        }
        // Both values travel as strings, so a position of 125000 is sent as "125000".
        DownloadEventType type = new DownloadEventType(DownloadEventType.ASYNC_PLAY_POSITION);
        type.add("currentPlayPosition", String.valueOf(playPosition));
        type.add("courseId", lessonId);
        EventBus.getDefault().post(type);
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
        // Each call replaces the field, but onFirstFrame calls this only once, so there is one
        // tool per activity.
        mSignTool = new SignTool(this, roomId, false);
        mSignTool.setOnClickQuitRoomListener(new SignDialog.OnClickQuitRoomListener() {
            @Override
            public void quitRoom() {
                // Quitting from the sign dialog takes the activity's normal exit path, so progress
                // is saved and the tool is released.
                onExit();
            }
        });
        mSignTool.show();
    }

    /**
     * 释放资源
     */
    private void destructor() {
        if (mSignTool != null) {
            mSignTool.clear();
            mSignTool = null;
        }
    }
}
