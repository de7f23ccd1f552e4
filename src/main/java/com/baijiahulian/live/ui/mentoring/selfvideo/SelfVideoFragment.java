/*
 * Shows the local user's camera preview or avatar, microphone state and a hands-up button in a
 * mentoring room, and hands camera and hands-up actions to the SelfVideoContract.Presenter given
 * through setPresenter. init builds the LPRecorderView and finds the child views. openCamera and
 * closeCamera move that recorder view in and out of the video container and let the presenter
 * attach or detach video, while showAvatar fills the same area with a circular and a blurred
 * avatar image. Tapping hands-up starts a one-second Rx countdown that cancels the request when it
 * runs out. onStop stops both the camera and the countdown, and onStart restores them from the
 * flags and remaining count kept in fields.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.mentoring.widget.VolumeChangeView;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SelfVideoFragment extends BaseFragment implements SelfVideoContract.View {
    private SelfVideoContract.Presenter presenter;
    /**
     * Created in init, but showSelfView replaces it with the presenter's preview, so later
     * openCamera calls re-add whichever instance was stored last.
     */
    private LPRecorderView recorderView;
    // Remembers that the camera was closed in onStop so it can be reopened in onStart
    private boolean onPauseIsOpenCamera = false;

    private VolumeChangeView volumeChangeView;
    LinearLayout selfHandsUp;
    private TextView countDownText;
    private ImageView handsUpImage;
    /**
     * Seconds left on the hands-up countdown; it survives onStop, so onStart resumes from the
     * remaining value instead of starting again at 5.
     */
    private int countDownTime;
    /**
     * True from a hands-up tap until the countdown ends; while true, further taps only send the
     * click report.
     */
    private boolean isHandsUp;

    /**
     * Null whenever no countdown is running; startCountDown and onStart both test it to avoid
     * starting a second interval.
     */
    private Disposable disposeOfHandsUpCountDown;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mentoring_self_video;
    }

    @Override
    public void setPresenter(SelfVideoContract.Presenter presenter) {
        this.presenter = presenter;
        setBasePresenter(this.presenter);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The preview is built here once, before any camera call, because openCamera and
        // showAvatar expect a non-null recorderView.
        recorderView = new LPRecorderView(mContext);
        recorderView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        // Uses the media-overlay layer so the preview surface is drawn above other video surfaces
        // in the window.
        recorderView.setZOrderMediaOverlay(true);

        volumeChangeView = (VolumeChangeView) $.id(R.id.fragment_mentoring_self_mic_status).view();
        selfHandsUp = (LinearLayout) $.id(R.id.fragment_mentoring_self_hands_up).view();
        handsUpImage = (ImageView) $.id(R.id.fragment_mentoring_self_hands_up_image).view();
        countDownText = (TextView) $.id(R.id.fragment_mentoring_self_hands_up_cancel).view();

        // The click report is sent before the isHandsUp guard, so repeated taps during a countdown
        // are still reported.
        selfHandsUp.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.handsUpClickReport("6311112727619584");
            }
            if (isHandsUp) {
                return;
            }
            isHandsUp = true;
            if (presenter != null) {
                presenter.requestHandsUp();
                // The icon is swapped for the countdown text and the cancel background only when a
                // presenter exists to send the request.
                handsUpImage.setVisibility(View.GONE);
                countDownText.setVisibility(View.VISIBLE);
                selfHandsUp.setBackgroundResource(R.drawable.bg_self_video_hands_up_cancel);
                // Five seconds: the text shows 5, then 4, 3, 2, 1 on successive ticks, and the
                // request is cancelled on the fifth tick.
                startCountDown(5);
            }
        });
    }

    // Counts down once per second; when it reaches zero the hands-up request is cancelled and the button restored
    private void startCountDown(int time) {
        countDownText.setText(String.valueOf(time));
        countDownTime = time;
        // If an interval is already running, this call only resets the text and countDownTime, and
        // the running interval keeps ticking from the new value.
        if (disposeOfHandsUpCountDown == null || disposeOfHandsUpCountDown.isDisposed()) {
            disposeOfHandsUpCountDown = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        int count = countDownTime;
                        // Trace from 5: ticks see 5, 4, 3, 2 and only decrement; the tick that
                        // sees 1 disposes the interval, restores the button, clears isHandsUp and
                        // asks the presenter to cancel.
                        if (count - 1 == 0) {
                            LPRxUtils.dispose(disposeOfHandsUpCountDown);
                            disposeOfHandsUpCountDown = null;
                            selfHandsUp.setBackgroundResource(R.drawable.bg_self_video_hands_up);
                            countDownText.setVisibility(View.GONE);
                            handsUpImage.setVisibility(View.VISIBLE);
                            isHandsUp = false;
                            if (presenter != null) {
                                presenter.requestHandsUpCancel();
                            }
                        }
                        // Also runs on the final tick, leaving countDownTime at 0 and writing "0"
                        // into the text that was just hidden.
                        countDownText.setText(String.valueOf(--countDownTime));
                    });
        }
    }


    @Override
    public void notifyAudioOpen() {
        // The static mute icon and the live volume meter take turns: exactly one of the two is
        // visible after each notify call.
        $.id(R.id.fragment_mentoring_self_video_mic_status).view().setVisibility(View.GONE);
        volumeChangeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyAudioClose() {
        $.id(R.id.fragment_mentoring_self_video_mic_status).view().setVisibility(View.VISIBLE);
        volumeChangeView.setVisibility(View.GONE);
    }

    /**
     * Unlike most methods here, this one calls the presenter without a null check, so setPresenter
     * must already have run.
     */
    public void openCamera() {
        FrameLayout container = (FrameLayout) $.id(R.id.fragment_mentoring_self_video_container).view();
        // Clearing the container first keeps the single recorder view from being added twice when
        // the camera is reopened.
        container.removeAllViews();
        container.addView(recorderView);
        hideAvatar();
        // The view is shown and the avatar hidden before the presenter checks camera permission,
        // and the event report below is sent either way.
        presenter.openCamera(recorderView);
        // The same event id is sent with value 1 when the camera opens and 0 when it closes.
        presenter.onCameraEventReport("5784620233025536", 1);
    }

    public void closeCamera() {
        FrameLayout container = (FrameLayout) $.id(R.id.fragment_mentoring_self_video_container).view();
        container.removeAllViews();

        // presenter.closeCamera calls back into showAvatar, which brings back the avatar overlay
        // after the container is cleared.
        presenter.closeCamera();
        presenter.onCameraEventReport("5784620233025536", 0);
    }

    public void onCameraOpenTimeReport(long tm) {
        if (presenter != null) {
            // tm is a start time in milliseconds; the elapsed time is sent as whole seconds, for
            // example 4500 ms elapsed becomes "4".
            presenter.onCameraOpenTimeReport("6193556989044736", String.valueOf((System.currentTimeMillis() - tm) / 1000));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // The presenter refreshes attached video on every start, before the camera is reopened
            // below.
            presenter.onLifeCycleResume();
        }
        if (onPauseIsOpenCamera) {
            // The flag is cleared only after reopening, so a camera closed in onStop comes back
            // exactly once.
            openCamera();
            onPauseIsOpenCamera = false;
        }
        // Resumes a hands-up countdown that was stopped in onStop.
        if (isHandsUp && disposeOfHandsUpCountDown == null) {
            startCountDown(countDownTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The camera state is read from the presenter, which asks the router, before it is closed,
        // so onStart knows to reopen it.
        if (presenter != null && presenter.isOpenCamera()) {
            closeCamera();
            onPauseIsOpenCamera = true;
        }
        if (disposeOfHandsUpCountDown != null && !disposeOfHandsUpCountDown.isDisposed()) {
            // Nulling the disposable after disposing lets onStart's null check restart the
            // countdown with the remaining countDownTime.
            LPRxUtils.dispose(disposeOfHandsUpCountDown);
            disposeOfHandsUpCountDown = null;
        }
    }

    @Override
    public void notifySelfVolumeChange(int volume) {
        volumeChangeView.notifyVolumeChange(volume);
    }

    @Override
    public void showAvatar(String url) {
        FrameLayout container = (FrameLayout) $.id(R.id.fragment_mentoring_self_video_container).view();
        // The recorder view is removed even when the context is gone and the method returns early
        // below without showing the avatar.
        if (recorderView != null && container != null) {
            container.removeView(recorderView);
        }

        Context context = getContext();
        if (context == null) return;

        $.id(R.id.fragment_mentoring_self_video_close_bg).view().setVisibility(View.VISIBLE);

        // The same url is loaded twice: once cropped to a circle for the avatar and once blurred
        // for the background behind it.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(((ImageView) $.id(R.id.fragment_mentoring_self_video_avatar).view()));

        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                .into(((ImageView) $.id(R.id.fragment_mentoring_self_video_avatar_bg).view()));
    }

    @Override
    public void showName(String name) {

    }

    @Override
    public void hideAvatar() {
        $.id(R.id.fragment_mentoring_self_video_close_bg).view().setVisibility(View.GONE);
    }

    @Override
    public void showAudioStatusMsg(boolean isAll, boolean isAudioOpen) {
        // isAll selects the room-wide or single-user wording. isAudioOpen true means audio was opened.
        if (isAll) {
            if (isAudioOpen) {
                UIToastUtil.showToast(getContext(), getResources().getString(R.string.live_mentoring_all_audio_open));
            } else {
                UIToastUtil.showToast(getContext(), getResources().getString(R.string.live_mentoring_all_audio_close));
            }
        } else {
            if (isAudioOpen) {
                UIToastUtil.showToast(getContext(), getResources().getString(R.string.live_mentoring_signal_open));
            } else {
                UIToastUtil.showToast(getContext(), getResources().getString(R.string.live_mentoring_signal_audio_close));
            }
        }
    }

    @Override
    public void hideRecorderView() {
        if (selfHandsUp != null) {
            selfHandsUp.setVisibility(View.GONE);
        }
        // presenter.showAdapter leads back to showAvatar, which removes the recorder view from the
        // container.
        if (presenter != null) {
            presenter.showAdapter();
        }
        $.id(R.id.fragment_mentoring_self_audio_status).view().setVisibility(View.GONE);
    }

    @Override
    public void showSelfView() {
        FrameLayout container = (FrameLayout) $.id(R.id.fragment_mentoring_self_video_container).view();
        if (presenter != null) {
            // Takes over the presenter's preview view, if any, so the view shown is the one the
            // recorder draws into.
            recorderView = presenter.getRecorderView();
        }
        if (recorderView != null && container != null) {
            container.addView(recorderView);
        }

        hideAvatar();

        if (selfHandsUp != null) {
            selfHandsUp.setVisibility(View.VISIBLE);
        }
        if (presenter != null) {
            // The presenter either refreshes attached video or, when no video is attached, falls
            // back to showing the avatar.
            presenter.showSelfVideo();
        }
        $.id(R.id.fragment_mentoring_self_audio_status).view().setVisibility(View.VISIBLE);
    }
}
