/*
 * Runs the mentoring room and acts as the router of its fragments. onCreate checks the entry data
 * and shows the loading fragment, whose success calls navigateToMain to build the class screen and
 * subscribe the global presenter. Camera and microphone permission results, the settings drawer,
 * announcements, eye care and do-not-disturb are handled here. Calls from the control bar reach
 * the own video fragment through changeCameraStatus. Leaving goes through showExit and finish,
 * which defer to the global exit listener when one is set, then superFinishRoom closes audio and
 * video and frees resources before the activity ends.
 */
package com.baijiahulian.live.ui.mentoring;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter;
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment;
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment;
import com.baijiahulian.live.ui.feedback.FeedbackPresenter;
import com.baijiahulian.live.ui.loading.LoadingFragment;
import com.baijiahulian.live.ui.loading.LoadingPresenter;
import com.baijiahulian.live.ui.mentoring.audiopanel.AudioPanelFragment;
import com.baijiahulian.live.ui.mentoring.audiopanel.AudioPanelPresenter;
import com.baijiahulian.live.ui.mentoring.controller.ControllerFragment;
import com.baijiahulian.live.ui.mentoring.controller.ControllerPresenter;
import com.baijiahulian.live.ui.mentoring.selfvideo.PermissionGuideDialog;
import com.baijiahulian.live.ui.mentoring.selfvideo.SelfVideoFragment;
import com.baijiahulian.live.ui.mentoring.selfvideo.SelfVideoPresenter;
import com.baijiahulian.live.ui.mentoring.setting.ExtraMenuDialog;
import com.baijiahulian.live.ui.mentoring.setting.ExtraMenuPresenter;
import com.baijiahulian.live.ui.mentoring.stageVideo.StageVideoFragment;
import com.baijiahulian.live.ui.mentoring.stageVideo.StageVideoPresenter;
import com.baijiahulian.live.ui.utils.BlueFilterUtil;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The mentoring (1-to-few) classroom: the loading fragment enters the room, then the stage video,
 * the speakers' audio panel, the own camera preview and the control bar are shown, each a fragment
 * bound to its presenter with this activity as router.
 */
public class MentoringActivity extends MentoringBaseActivity {

    /**
     * Set in navigateToMain; until then each method that uses it returns early or skips it.
     */
    private ControllerFragment controllerFragment;
    private SelfVideoFragment selfVideoFragment;
    /**
     * Kept so a microphone grant can open the mic; it is null before the class screen exists, so a
     * grant during loading does nothing.
     */
    private SelfVideoPresenter selfVideoPresenter;
    private AudioPanelFragment audioPanelFragment;
    private ExtraMenuDialog extraMenuDialog;
    /**
     * Inflated on the first getNewLogView call and reused afterwards; cleared in onDestroy.
     */
    private ConstraintLayout newLogView;
    /**
     * These two states are kept here so that each newly built settings drawer opens with the
     * current values.
     */
    private boolean isOpenEyeCare;
    private boolean isOpenDND;
    /**
     * Starts true; setIsCanOpenMic can stop the mic from opening when the permission is granted.
     */
    private boolean isCanOpenMic = true;
    /**
     * Set by setIsRequestPermission; the next camera grant sends one hands-up and clears it.
     */
    private boolean isRequestPermission;
    /**
     * The view last placed in the stage container by setFullScreenView, removed again by
     * removeFullScreenView.
     */
    private View fullScreenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // templateType is a global on LiveSDK: set before the view is built and the room entered.
        LiveSDK.templateType = LPConstants.ClassTemplateType.MENTORING;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentoring);
        // Without a room id, user or room param there is no room to enter; super.finish skips the
        // exit listener.
        if (roomId == -1 || enterUser == null || roomParam == null) {
            super.finish();
            return;
        }
        // The loading fragment is the first screen, and room entry starts in its init.
        LoadingFragment loadingFragment = new LoadingFragment();
        LoadingPresenter loadingPresenter = new LoadingPresenter(loadingFragment, roomId, sign, partnerId, enterUser);
        bindVP(loadingFragment, loadingPresenter);
        addFragment(R.id.activity_mentoring_loading, loadingFragment, LoadingFragment.TAG);
        // businessListener hears that the room started only when the entry data was complete.
        if (businessListener != null) {
            businessListener.onStarted(this);
        }
    }

    /**
     * The room is entered: loading gives way to the class screen.
     */
    @Override
    public void navigateToMain() {
        // Loading is removed before the class fragments are added to their own containers.
        removeFragment(getSupportFragmentManager().findFragmentByTag(LoadingFragment.TAG));

        // Order: stage video, audio panel, own video, control bar. bindVP binds each fragment to
        // its presenter before the fragment is added.
        StageVideoFragment stageVideoFragment = new StageVideoFragment();
        bindVP(stageVideoFragment, new StageVideoPresenter(stageVideoFragment));
        addFragment(R.id.activity_mentoring_stage_video, stageVideoFragment);

        audioPanelFragment = new AudioPanelFragment();
        bindVP(audioPanelFragment, new AudioPanelPresenter(audioPanelFragment));
        addFragment(R.id.activity_mentoring_audio_panel, audioPanelFragment);

        selfVideoFragment = new SelfVideoFragment();
        selfVideoPresenter = new SelfVideoPresenter(selfVideoFragment);
        bindVP(selfVideoFragment, selfVideoPresenter);
        addFragment(R.id.activity_mentoring_self_video, selfVideoFragment);

        controllerFragment = new ControllerFragment();
        bindVP(controllerFragment, new ControllerPresenter());
        addFragment(R.id.activity_mentoring_controller, controllerFragment);

        // The global presenter starts listening only once the class screen exists.
        if (globalPresenter != null) {
            globalPresenter.subscribe();
        }
        if (businessListener != null) {
            businessListener.onLoadingDismiss();
        }
    }

    @Override
    protected void onActivityRenderOver() {
        View content = findViewById(android.R.id.content);
        profiledWidth = content.getWidth();
        profileHeigh = content.getHeight();
    }

    @Override
    protected void onMicPermissionDenied() {
        // A denied mic only shows a message; nothing else changes.
        showMessage(getString(R.string.live_no_mic_permission));
    }

    @Override
    protected void onMicPermissionGranted() {
        // A granted mic is opened only when the own video presenter exists and the mic is allowed;
        // otherwise the grant is ignored.
        if (selfVideoPresenter != null && isCanOpenMic) {
            selfVideoPresenter.openMic();
        }
    }

    @Override
    protected void onCameraPermissionDenied() {
        // A denied camera only turns off the control bar's camera button.
        if (controllerFragment != null) {
            controllerFragment.closeCamera();
        }
    }

    @Override
    protected void onCameraPermissionGranted() {
        // isRequestPermission is cleared before the hands-up is sent for the current user, so a
        // second grant does not send it again.
        if (isRequestPermission) {
            // The hands-up that asked for the permission is sent now.
            isRequestPermission = false;
            getLiveRoom().requestUserHandsUp(getLiveRoom().getCurrentUser().getUserId());
        }
        // Every grant opens the camera preview, whether or not a hands-up was pending.
        changeCameraStatus(true);
    }

    @Override
    protected void showHideController() {
        View controller = findViewById(R.id.activity_mentoring_controller);
        // Each call flips the control bar between visible and gone.
        controller.setVisibility(controller.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showExit() {
        // With a global exit listener the confirm dialog is skipped, and finish hands the choice
        // to that listener.
        if (LiveSDKWithUI.exitListener != null) {
            finish();
            return;
        }
        // Without one, the user must confirm before the room finishes.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.live_exit_hint_title))
                .content(getString(R.string.live_exit_hint_content))
                .contentColor(ContextCompat.getColor(this, R.color.live_text_color_light))
                .positiveColor(ContextCompat.getColor(this, R.color.live_blue))
                .positiveText(getString(R.string.live_exit_hint_confirm))
                .negativeColor(ContextCompat.getColor(this, R.color.live_text_color))
                .negativeText(getString(R.string.live_cancel))
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * With a global exit listener the room only closes when that listener says exit.
     */
    @Override
    public void finish() {
        // onRoomExit gets this activity and a callback. cancel does nothing, so the room stays
        // open until exit is called; without a listener the teardown runs at once.
        if (LiveSDKWithUI.exitListener != null) {
            LiveSDKWithUI.exitListener.onRoomExit(this, new LiveSDKWithUI.LPRoomExitCallback() {
                @Override
                public void exit() {
                    superFinishRoom();
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            superFinishRoom();
        }
    }

    /**
     * Teardown order: the business listener first, then audio and video are closed if a room
     * exists, then resources are cleared and the activity ends.
     */
    private void superFinishRoom() {
        if (businessListener != null) {
            businessListener.onSuperFinish(this);
        }
        if (liveRoom != null) {
            closeAllPlayingAV();
        }
        clearResource();
        super.finish();
    }

    /**
     * Ends the activity without the exit listener or the teardown; the loading screen's back
     * button reaches it through the loading presenter.
     */
    @Override
    public void superFinish() {
        super.finish();
    }

    /**
     * Nothing switches rooms in this classroom.
     */
    @Override
    public void doAutoSwitchRoom() {
    }

    /**
     * Takes out the view that setFullScreenView last added.
     */
    @Override
    public void removeFullScreenView() {
        ((FrameLayout) findViewById(R.id.activity_mentoring_stage_video)).removeView(fullScreenView);
    }

    /**
     * The teacher's video fills the stage area, behind the stage window.
     */
    @Override
    public void setFullScreenView(View view) {
        // Index 0 adds the view below every child already in the container. The reference is kept
        // so removeFullScreenView can remove this exact view.
        fullScreenView = view;
        ((FrameLayout) findViewById(R.id.activity_mentoring_stage_video)).addView(view, 0);
    }

    @Override
    public ConstraintLayout getNewLogView() {
        if (newLogView == null) {
            // Inflated without a parent so the caller can attach it where it needs; later calls
            // return the same instance.
            newLogView = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.live_new_log_layout, null);
        }
        return newLogView;
    }

    @Override
    public void notifyNewAnnouncement(IAnnouncementModel announcementModel) {
        // Announcement and mark-dot calls reach the control bar only while it is added; calls made
        // earlier are dropped.
        if (controllerFragment != null && controllerFragment.isAdded()) {
            controllerFragment.notifyNewAnnouncement(announcementModel);
        }
    }

    @Override
    public void dismissAnnouncementNotice() {
        if (controllerFragment != null && controllerFragment.isAdded()) {
            controllerFragment.dismissAnnouncementNotice();
        }
    }

    @Override
    public void markDotSuccess() {
        if (controllerFragment != null && controllerFragment.isAdded()) {
            controllerFragment.markDotSuccess();
        }
    }

    @Override
    public boolean isSupportShare() {
        // Each feature flag reads false when there is no room param.
        return roomParam != null && roomParam.isSupportShare;
    }

    @Override
    public boolean isSupportAirplay() {
        return roomParam != null && roomParam.isSupportAirplay;
    }

    @Override
    public boolean isSupportCallServicePhone() {
        return roomParam != null && roomParam.isSupportCallServicePhone;
    }

    /**
     * The control bar's video button: the own camera preview opens or closes.
     */
    @Override
    public void changeCameraStatus(boolean isOpen) {
        // Before navigateToMain, or while the own video fragment is not added, nothing changes.
        if (selfVideoFragment == null || !selfVideoFragment.isAdded()) {
            return;
        }
        if (isOpen) {
            selfVideoFragment.openCamera();
        } else {
            selfVideoFragment.closeCamera();
        }
        if (controllerFragment != null && controllerFragment.isAdded()) {
            // The button shows whether the recorder has video attached right now, not the isOpen
            // that was asked for.
            if (isOpenCamera()) {
                controllerFragment.openCamera();
            } else {
                controllerFragment.closeCamera();
            }
        }
    }

    @Override
    public boolean isOpenCamera() {
        // A missing room or recorder counts as closed.
        return liveRoom != null && liveRoom.getRecorder() != null && liveRoom.getRecorder().isVideoAttached();
    }

    @Override
    public void setIsCanOpenMic(boolean isCanOpen) {
        isCanOpenMic = isCanOpen;
    }

    @Override
    public void setIsRequestPermission() {
        isRequestPermission = true;
    }

    @Override
    public void setDrawBoard(LPResRoomBrushAuthInfo brushAuthInfo) {
    }

    @Override
    public void setBrushAuthInfo(LPResRoomBrushAuthInfo brushAuthInfo) {
    }

    @Override
    public void userStageOption(LPResRoomStageModel stageModel, boolean isOn) {
        // Marks the speaker in the audio panel as on or off stage; a null stage model is ignored.
        if (audioPanelFragment != null && stageModel != null) {
            audioPanelFragment.setSpeakersIsStage(isOn, stageModel.getUserId());
        }
    }

    @Override
    public void checkPermissionGuide() {
        // The guide has no title and cannot be cancelled; its button runs the permission check.
        PermissionGuideDialog dialog = new PermissionGuideDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setClickListener(this::checkCameraMicPermissionStatus);
        dialog.show();
    }

    /**
     * Granted permissions are reported at once; whatever is missing is asked for in one request.
     */
    @Override
    public void checkCameraMicPermissionStatus() {
        // Example: with the mic granted and the camera missing, the mic opens at once and only
        // CAMERA is requested. With both granted, nothing is requested.
        List<String> requestList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            onMicPermissionGranted();
        } else {
            requestList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
        } else {
            requestList.add(Manifest.permission.CAMERA);
        }
        if (!requestList.isEmpty()) {
            requestCameraMicPermission(requestList.toArray(new String[0]));
        }
    }

    @Override
    public void iframeLinkReportCallBack(String reportInfo) {
    }

    @Override
    public void changeDNDModeStatus(boolean isOn) {
        // Choosing do-not-disturb closes the drawer and then stores the state.
        dismissExtraMenu();
        isOpenDND = isOn;
    }

    @Override
    public void navigateToEmojiInput() {
    }

    @Override
    public void navigateToAnnouncement() {
        AnnouncementZFragment fragment = AnnouncementZFragment.newInstance();
        Bundle bundle = new Bundle();
        // Dialog width is the screen width divided by 2.9, cut to an int; a 1080 px screen gives
        // 372 px.
        bundle.putInt("profiled_screen_dialog_width", (int) (DisplayUtils.getScreenWidthPixels(this) / 2.9));
        fragment.setArguments(bundle);
        AnnouncementPresenter presenter = new AnnouncementPresenter(fragment);
        presenter.setRouter(this);
        fragment.setPresenter(presenter);
        showDialogFragment(fragment);
    }

    /**
     * The settings drawer: feedback, eye care and do-not-disturb.
     */
    @Override
    public void navigateToSetting() {
        // A new drawer is built on each call, replacing the previous reference.
        extraMenuDialog = new ExtraMenuDialog();
        Bundle bundle = new Bundle();
        // Feedback is always offered; eye care and do-not-disturb open with their current states.
        bundle.putBoolean(ExtraMenuDialog.KEY_CONFIG_FEEDBACK, true);
        bundle.putBoolean(ExtraMenuDialog.KEY_IS_OPEN_EYE_CARE, isOpenEyeCare);
        bundle.putBoolean(ExtraMenuDialog.KEY_IS_OPEN_DO_NOT_DISTURB, isOpenDND);
        extraMenuDialog.setArguments(bundle);
        // This activity receives the drawer's feedback, eye care and do-not-disturb choices.
        extraMenuDialog.setMenuActionListener(this);
        bindVP(extraMenuDialog, new ExtraMenuPresenter(extraMenuDialog));
        showDialogFragment(extraMenuDialog);
    }

    /**
     * Dismissing also drops the reference, so a second call does nothing.
     */
    private void dismissExtraMenu() {
        if (extraMenuDialog != null) {
            extraMenuDialog.dismissAllowingStateLoss();
            extraMenuDialog = null;
        }
    }

    @Override
    public void onFeedbackClick() {
        dismissExtraMenu();
        feedbackDialogFragment = new FeedbackDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("profiled_screen_dialog_width", (int) (DisplayUtils.getScreenWidthPixels(this) / 2.9));
        feedbackDialogFragment.setArguments(bundle);
        bindVP(feedbackDialogFragment, new FeedbackPresenter(feedbackDialogFragment));
        showDialogFragment(feedbackDialogFragment);
        // businessListener hears of the click after the feedback dialog is shown.
        if (businessListener != null) {
            businessListener.doClickFeedBack();
        }
    }

    @Override
    public void onEyeCareStateChange(boolean eyeCareState) {
        dismissExtraMenu();
        isOpenEyeCare = eyeCareState;
        FrameLayout eyeCare = findViewById(R.id.activity_mentoring_eye_care);
        // The overlay is shown and coloured each time eye care turns on. Turning it off only hides
        // it.
        if (eyeCareState) {
            eyeCare.setVisibility(View.VISIBLE);
            eyeCare.setBackgroundColor(BlueFilterUtil.getColor(30));
        } else {
            eyeCare.setVisibility(View.GONE);
        }
    }

    @Override
    public void quickReplyOption(boolean isOn) {
    }

    @Override
    public void setCastScreenMode(boolean isCastScreen) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The log view reference is dropped, so a later getNewLogView call would inflate a new
        // one.
        newLogView = null;
    }
}
