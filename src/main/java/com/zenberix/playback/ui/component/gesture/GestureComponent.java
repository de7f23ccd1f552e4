/*
 * Turns gestures from a VideoGestureControlView into player and device changes, with feedback
 * drawn by subclasses. Vertical drags set window brightness and music-stream volume. Horizontal
 * drags compute a seek target that is applied only when scrollUp arrives. A double tap toggles
 * play and pause, and a single tap is forwarded as a component event. onDown snapshots the
 * baseline brightness, volume and position, and each drag derives an absolute value from the total
 * displacement between e1 and e2 against that baseline. A lock-screen event blocks every gesture
 * except single tap.
 */
package com.zenberix.playback.ui.component.gesture;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_basesdk.util.VideoGestureControlView;
import com.zenberix.playback.controller.PBControllerComponent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.util.BrightnessHelper;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.Objects;

public abstract class GestureComponent extends BaseComponent implements GestureComponentContract.View, VideoGestureControlView.VideoGestureControlListener {

  private Context context;

  private VideoGestureControlView videoGestureControlView;
  private GestureComponentContract.Presenter present;

  /**
   * Set by a horizontal drag and cleared once scrollUpEvent has sought, so a seek fires at most
   * once per drag.
   */
  private boolean isChangeProgress = false;

  private boolean isVolumeCurrent = false;

  private boolean isBrightnessCurrent = false;

  private AudioManager audioManager;
  private WindowManager.LayoutParams mLayoutParams;
  private Window window;
  private BrightnessHelper brightnessHelper;

  protected int currentDuration = 0;

  private int maxVolume;
  /**
   * -1 means the window follows system brightness; onDown then replaces it with a 0–1 value.
   */
  private float brightness = -1;// 亮度
  private int oldVolume = 0;// 音量
  private int oldProgress = 0;

  protected int mDuration = 0;
  protected int mCurrentPosition = 0;
  private boolean isLocked = false;

  /**
   * context must be an AppCompatActivity, or the cast in initGestureControlData throws.
   */
  public GestureComponent(Context context) {
    super(context);
    this.context = context;
    initGestureControlData();
  }

  @Override
  protected void initPresenter() {
    new GestureComponentPresenter(this);
  }

  @Override
  protected void initData() {
    // Restores a per-course playback rate from the static map keyed by courseNumber; a key mapped
    // to null makes requireNonNull throw.
    if (PBControllerComponent.videoSpeedCourseNumber != null && PBControllerComponent.videoSpeedCourseNumber.size() > 0) {
      if (statusGetter.getCustomInfo() != null
          && PBControllerComponent.videoSpeedCourseNumber.containsKey(statusGetter.getCustomInfo().courseNumber)) {
        float rate = Objects.requireNonNull(PBControllerComponent.videoSpeedCourseNumber.get(statusGetter.getCustomInfo().courseNumber)).floatValue();
        requestRate(BundlePool.obtain(rate));
      }
    }
  }

  @Override
  public ComponentKey getKey() {
    return ComponentKey.GESTURE_COMPONENT;
  }

  @Override
  protected void onInitListeners() {

  }

  @Override
  protected View onCreateComponentView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_gesture, null, false);
  }

  @Override
  public void onPlayerEvent(int eventCode, Bundle bundle) {
    super.onPlayerEvent(eventCode, bundle);
    // This player event carries the current position in int_arg1 and the total duration in
    // int_arg2, which bound and seed seeking.
    if (eventCode == -99019) {
      mCurrentPosition = bundle.getInt("int_arg1");
      mDuration = bundle.getInt("int_arg2");
    }
  }

  @Override
  protected void onInitView() {
    videoGestureControlView = (VideoGestureControlView) findViewById(R.id.wzzb_playback_gesture_view);
  }

  @Override
  protected void onViewMeasuredOver() {

  }

  @Override
  public void setPresenter(GestureComponentContract.Presenter present) {
    this.present = present;
  }

  @Override
  public void onComponentEvent(int eventKey, Bundle bundle) {
    super.onComponentEvent(eventKey, bundle);
    if (eventKey == UIEventKey.CUSTOM_CODE_REQUEST_LOCK_SCREEN) {
      isLocked = bundle.getBoolean("bool_data");
    }
  }

  private void initGestureControlData() {
    videoGestureControlView.setVideoGestureControlListener(this);

    // Window attributes are kept so brightness drags can change them and write them back to the
    // window.
    AppCompatActivity activity = (AppCompatActivity) context;

    window = activity.getWindow();
    mLayoutParams = window.getAttributes();
    brightnessHelper = new BrightnessHelper(activity);
    audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
  }

  @Override
  public void onDown(MotionEvent e) {
    if (isLocked) {
      return;
    }

    // Baselines are captured on each finger-down so that drag math is relative to the gesture's
    // start.
    brightness = mLayoutParams.screenBrightness;
    oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    if (brightness == -1) {
      float mInitBrightness = brightnessHelper.getBrightness();
      // Maps the 0–255 helper value to the window's 0–1 range; for example 128 becomes about 0.50.
      brightness = mInitBrightness / 255;
    }
    oldProgress = mCurrentPosition;
  }

  @Override
  public void slideProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (isLocked) {
      return;
    }

    slideProgressEvent(e1,e2,distanceX,distanceY);
  }

  @Override
  public void changeBrightness(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (isLocked) {
      return;
    }

    changeBrightnessEvent(e1,e2,distanceX,distanceY);
  }

  @Override
  public void changeVolume(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (isLocked) {
      return;
    }

    changeVolumeEvent(e1,e2,distanceX,distanceY);
  }

  @Override
  public void singleClick(MotionEvent e) {
    // Sent even while locked, since it skips the isLocked check.
    notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_GESTURE_SINGLE_CLICK, null);
  }

  @Override
  public void scrollUp() {
    if (isLocked) {
      return;
    }

    scrollUpEvent();
  }

  @Override
  public void onDoubleTap() {
    if (isLocked) {
      return;
    }
    // A toast is shown only when pausing.
    if (statusGetter.isPlaying()) {
      requestPause(BundlePool.obtain());
      UIToastUtil.showToast(context, R.string.liveback_video_pause);
    } else {
      requestPlay(BundlePool.obtain());
    }
  }

  @Override
  public void onLongPress(boolean isLongPress) {
    if (isLocked) {
      return;
    }

    longPressEvent(isLongPress);
  }

  private void changeBrightnessEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Dragging up increases the value; with a height of 1000, an upward drag of 250 from a
    // baseline of 0.4 gives 0.65, and the result is clamped to 0–1.
    float mBrightnessVariety = ((e1.getY() - e2.getY()) / videoGestureControlView.getMeasuredHeight()) + brightness;
    if (mBrightnessVariety < 0) {
      mBrightnessVariety = 0f;
    } else if (mBrightnessVariety > 1) {
      mBrightnessVariety = 1f;
    }
    mLayoutParams.screenBrightness = mBrightnessVariety;
    window.setAttributes(mLayoutParams);
    setBrightnessEventView(mBrightnessVariety);
    // Reported once per gesture; scrollUpEvent clears the flag.
    if (!isBrightnessCurrent) {
      PBActionStatistics.getInstance().onClickReport(getContext(),"4516521754650624");
    }
    isBrightnessCurrent = true;
  }

  private void changeVolumeEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Pixels per volume step; for example a height of 900 with a maxVolume of 15 gives 60.
    int volumeDetector = videoGestureControlView.getMeasuredHeight() / maxVolume;
    // An upward drag of 130 from oldVolume 5 gives 130/60 + 5 ≈ 7.17, truncated to 7.
    int voice = (int) ((e1.getY() - e2.getY()) / volumeDetector + oldVolume);
    if (voice < 1) {
      voice = 0;
    } else if (voice > maxVolume) {
      voice = maxVolume;
    }
    // Flag 0 sets the volume without the system volume UI; the report below fires on every drag
    // call.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, 0);
    setVolumeEventView(maxVolume, voice);
    PBActionStatistics.getInstance().onClickReport(getContext(),"4516520658364416");
    isVolumeCurrent = true;
  }

  protected void slideProgressEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    isChangeProgress = true;
    currentDuration = mCurrentPosition;

    // A full-width swipe moves 90 position units; a 540 px swipe right on a 1080 px view adds 45,
    // and the result is clamped to 0..mDuration.
    int seekTime = (int) ((e2.getX() - e1.getX()) / Float.parseFloat(String.valueOf(videoGestureControlView.getMeasuredWidth())) * 90);
    currentDuration += seekTime;

    if (currentDuration < 0) {
      currentDuration = 0;
    } else if (currentDuration > mDuration) {
      currentDuration = mDuration;
    }
  }

  protected void scrollUpEvent(){
    if (isChangeProgress) {
      PBActionStatistics.getInstance().touchToSeekReport(getContext(),oldProgress,currentDuration);
      PBActionStatistics.getInstance().onClickReport(getContext(),"6510656877848576");
      requestSeek(BundlePool.obtain(currentDuration));
      // Updated right away so the next onDown baseline uses the sought position before the player
      // reports it.
      mCurrentPosition = currentDuration;
      isChangeProgress = false;
    }
    if (isVolumeCurrent) {
      isVolumeCurrent = false;
    }
    isBrightnessCurrent = false;
  }


  /**
   * No-op hook that subclasses may override.
   */
  protected void longPressEvent(boolean isLongPress){

  }

  protected abstract void setBrightnessEventView(float variety);

  protected abstract void setVolumeEventView(int max, int voice);
}
