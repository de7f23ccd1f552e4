/*
 * Declares both sides of the stage video panel. Through the presenter, the view gets the local
 * recorder view, controls the camera, reads audio state and starts remote playback. Through the
 * view, stage changes show the user on stage or another user, move the panel, switch to an avatar
 * and update the volume display.
 */
package com.baijiahulian.live.ui.mentoring.stageVideo;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

public class StageVideoContract {

    interface Presenter extends BasePresenter {

        LPRecorderView getRecorderView();

        void openCamera(LPRecorderView recorderView);

        void closeCamera();

        void startSelfStage();

        void closeOtherVideo(String userId);

        boolean getSelfIsAudioOn();

        boolean getOtherUserIsAudioOn(String userId);

        /**
         * The fragment calls this after it adds a fresh LPPlayerView for the given stage user.
         */
        void otherStageOption(LPResRoomStageModel currentStageUser, LPPlayerView playerView);

        void showAdapter(String avatarUrl);

        void onCameraEventReport(String eventId, int status);
    }

    public interface View extends BaseView<Presenter> {

        void startSelfStage(LPResRoomStageModel currentStageUser);

        void stopStage(LPResRoomStageModel currentStageUser);

        /**
         * The fragment treats the four floats as fractions of its own view size and ignores calls
         * whose number differs from the stage user's.
         */
        void moveStageView(float animRatio, float animWidth, float animHeight, float animTranslationY, String number);

        void otherUserStage(LPResRoomStageModel currentStageUser);

        void showAvatar(String s);

        void hideAvatar();

        void notifySelfVolumeChange(int volume, boolean isAudioOn);

        void setVolumeStatus(boolean isAudioOn);
    }

}
