/*
 * Shows at most one stage video at a time inside a panel: either the local camera through the
 * presenter's recorder view, or another user's stream in a new player view. isOtherStage,
 * currentStageUser and playerView record what is on stage, and each show path first stops or
 * clears whatever was there. Stop requests for a different user are ignored, and stopping the
 * fragment closes the local camera. The panel can be resized and moved by animation, switched to
 * an avatar over a blurred backdrop, and toggled between a live volume meter and a mic-off icon.
 */
package com.baijiahulian.live.ui.mentoring.stageVideo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.mentoring.widget.VolumeChangeView;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class StageVideoFragment extends BaseFragment implements StageVideoContract.View {

    private StageVideoContract.Presenter presenter;
    private FrameLayout container;
    private LPRecorderView recorderView;
    private LPPlayerView playerView;
    private RelativeLayout stageView;
    private VolumeChangeView volumeChangeView;
    /**
     * True while another user's video, not the local camera, is on stage.
     */
    private boolean isOtherStage;
    /**
     * stopStage compares user ids against this, and moveStageView compares numbers.
     */
    private LPResRoomStageModel currentStageUser;
    /**
     * Kept so that a running move can be cancelled before a new one starts.
     */
    private AnimatorSet animatorSetTranslation;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mentoring_stage_video;
    }

    @Override
    public void setPresenter(StageVideoContract.Presenter presenter) {
        this.presenter = presenter;
        super.setBasePresenter(presenter);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        container = (FrameLayout) $.id(R.id.fragment_mentoring_stage_video_container).view();
        stageView = (RelativeLayout) $.id(R.id.fragment_mentoring_stage_view).view();
        volumeChangeView = (VolumeChangeView) $.id(R.id.fragment_mentoring_stage_mic_status).view();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the local camera is closed here; any child in the container means a view was
        // attached, while another user's stream is left alone.
        if (!isOtherStage && container.getChildCount() > 0) {
            closeCamera();
            stageView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(stageView, View.GONE);
        }
    }

    @Override
    public void startSelfStage(LPResRoomStageModel currentStageUser) {
        // Another user's visible video is stopped first, so its stream is closed before the
        // recorder view takes the container.
        if (isOtherStage && this.currentStageUser != null && stageView.getVisibility() == View.VISIBLE) {
            stopStage(this.currentStageUser);
        }
        this.currentStageUser = currentStageUser;
        isOtherStage = false;
        stageView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(stageView, View.VISIBLE);
        if (presenter != null) {
            recorderView = presenter.getRecorderView();
        }
        // If the presenter returns no recorder view, the container is left as it was.
        if (container != null && recorderView != null) {
            container.removeAllViews();
            container.addView(recorderView);
        }
        hideAvatar();
        if (presenter != null) {
            presenter.startSelfStage();
        }
        UIToastUtil.showToast(getContext(), R.string.live_mentoring_self_stage_up);
        // Without a presenter, the panel shows the mic-off state.
        setVolumeStatus(presenter != null && presenter.getSelfIsAudioOn());
    }

    @Override
    public void stopStage(LPResRoomStageModel currentStageUser) {
        // A stop for a user other than the one on stage is ignored; if either side is null, the
        // stop goes ahead.
        if (this.currentStageUser != null && currentStageUser != null && !currentStageUser.getUserId().equals(this.currentStageUser.getUserId())) {
            return;
        }
        // Remote playback is closed only for another user's visible video; the local camera is not
        // closed here.
        if (isOtherStage && playerView != null && presenter != null && currentStageUser != null && stageView.getVisibility() == View.VISIBLE) {
            presenter.closeOtherVideo(currentStageUser.getUserId());
            playerView = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
        stageView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(stageView, View.GONE);
        this.currentStageUser = null;
    }

    @Override
    public void moveStageView(float animRatio, float animWidth, float animHeight, float animTranslationY, String number) {
        // A number that differs from the stage user's is taken as meant for someone else; a null
        // number or no stage user skips this check.
        if (number != null && currentStageUser != null) {
            if (!number.equals(currentStageUser.getNumber())) {
                return;
            }
        }
        if (stageView != null && isAdded() && stageView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams params = stageView.getLayoutParams();
            // A single-value ObjectAnimator starts from the current translation, so a cancelled
            // move continues from where it stopped.
            if (animatorSetTranslation != null && animatorSetTranslation.isRunning()) {
                animatorSetTranslation.cancel();
                animatorSetTranslation = null;
            }
            animatorSetTranslation = new AnimatorSet();
            animatorSetTranslation.setDuration(500);
            stageView.setPivotX(0f);
            stageView.setPivotY(0f);
            // Example: on a view 1000 px wide, animRatio 0.3 gives a width of 300 px and
            // animHeight 0.6 gives translationX 600, measured from the top-left pivot.
            params.width = (int) (animRatio * this.view.getWidth());
            params.height = (int) (animWidth * this.view.getHeight());
            stageView.setLayoutParams(params);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(stageView, "translationX", view.getWidth() * animHeight);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(stageView, "translationY", view.getHeight() * animTranslationY);
            animatorSetTranslation.play(animatorX).with(animatorY);
            animatorSetTranslation.start();
        }
    }

    @Override
    public void otherUserStage(LPResRoomStageModel currentStageUser) {
        // Another user's video shown so far is closed first, and the container is cleared, so
        // only one video stays in it.
        if (isOtherStage && this.currentStageUser != null && stageView != null && stageView.getVisibility() == View.VISIBLE) {
            stopStage(this.currentStageUser);
        }
        if (container != null) {
            container.removeAllViews();
        }
        this.isOtherStage = true;
        // currentStageUser is set even when stageView is missing and the method returns early.
        this.currentStageUser = currentStageUser;
        if (stageView == null) {
            return;
        }
        hideAvatar();
        stageView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(stageView, View.VISIBLE);
        if (container != null && presenter != null && currentStageUser != null && getContext() != null) {
            // A fresh player view is made for each call; setZOrderMediaOverlay places its surface
            // above other media surfaces in the window.
            playerView = new LPPlayerView(getContext());
            playerView.setZOrderMediaOverlay(true);
            playerView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
            playerView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
            container.addView(playerView);
            presenter.otherStageOption(currentStageUser, playerView);
        }
        // Only an audio-on state is pushed to the indicator here.
        if (currentStageUser != null && presenter != null) {
            if (presenter.getOtherUserIsAudioOn(currentStageUser.getUserId())) {
                setVolumeStatus(true);
            }
        }
    }

    @Override
    public void showAvatar(String avatarPic) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The avatar replaces any video: the container is emptied and the close background is
        // shown, with a circle-cropped avatar over a blurred copy.
        if (container != null) {
            container.removeAllViews();
        }
        View closeBg = $.id(R.id.fragment_mentoring_stage_video_close_bg).view();
        closeBg.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(closeBg, View.VISIBLE);
        Glide.with(context).load(avatarPic)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into((ImageView) $.id(R.id.fragment_mentoring_stage_video_avatar).view());
        Glide.with(context).load(avatarPic)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                .into((ImageView) $.id(R.id.fragment_mentoring_stage_video_avatar_bg).view());
    }

    @Override
    public void hideAvatar() {
        // Does nothing when the layout has no close background view.
        if ($.id(R.id.fragment_mentoring_stage_video_close_bg).view() != null) {
            View closeBg = $.id(R.id.fragment_mentoring_stage_video_close_bg).view();
            closeBg.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(closeBg, View.GONE);
        }
    }

    @Override
    public void notifySelfVolumeChange(int volume, boolean isEnable) {
        // By Java precedence this reads (isEnable && isOtherStage) || panel hidden, so levels are
        // dropped while the panel is hidden, or while audio is on with another user on stage.
        if (isEnable && isOtherStage || stageView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Levels reach the meter only while it is shown, i.e. after setVolumeStatus(true).
        if (volumeChangeView != null && volumeChangeView.getVisibility() == View.VISIBLE) {
            volumeChangeView.notifyVolumeChange(volume);
        }
    }

    /**
     * 是否开启音量改变状态
     */
    @Override
    public void setVolumeStatus(boolean isOpen) {

        // Ignored while the panel is hidden, so stageView must be made visible first, as both
        // stage methods do.
        if (volumeChangeView == null || stageView.getVisibility() != View.VISIBLE) {
            return;
        }
        // On shows the volume meter and hides the mic icon; off does the reverse.
        if (isOpen) {
            View micStatus = $.id(R.id.fragment_mentoring_stage_video_mic_status).view();
            micStatus.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(micStatus, View.GONE);
            volumeChangeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(volumeChangeView, View.VISIBLE);
        } else {
            volumeChangeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(volumeChangeView, View.GONE);
            View micStatus = $.id(R.id.fragment_mentoring_stage_video_mic_status).view();
            micStatus.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(micStatus, View.VISIBLE);
        }
    }

    /**
     * Puts the recorder view back in the container and reopens the camera, reporting the event
     * with status 1. Nothing happens until startSelfStage has fetched a recorder view.
     */
    public void openCamera() {
        if (container != null && recorderView != null) {
            container.removeAllViews();
            container.addView(recorderView);
            hideAvatar();
            if (presenter != null) {
                presenter.openCamera(recorderView);
                presenter.onCameraEventReport("5784620233025536", 1);
            }
        }
    }

    /**
     * Counterpart of openCamera that reports status 0; the recorder view stays in the container.
     */
    public void closeCamera() {
        if (presenter != null) {
            presenter.closeCamera();
            presenter.onCameraEventReport("5784620233025536", 0);
        }
    }
}
