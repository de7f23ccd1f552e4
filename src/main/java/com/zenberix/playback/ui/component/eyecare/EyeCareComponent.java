/*
 * Base for the playback eye-care overlay, leaving to subclasses how each state is shown. initData
 * reads a persisted flag. If the flag is set, it applies eye care at once; otherwise, on the first
 * init only, it may offer a night-time dialog. Accepting the dialog switches eye care on and
 * persists the flag. A settings component event can also change the state, carrying its two
 * booleans in the bundle.
 */
package com.zenberix.playback.ui.component.eyecare;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valravia.android.zenberix_basesdk.util.CommonDialog;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.util.PBConstants;

import java.util.Calendar;

public abstract class EyeCareComponent extends BaseComponent {

  /**
   * Per instance, so a new component asks again; declining never writes the flag.
   */
  protected boolean isFirstIn = true;

  protected FrameLayout pbFlEyeCare;
  protected SVGAImageView sIEyeCare;

  public EyeCareComponent(Context context) {
    super(context);
  }

  @Override
  protected void initData() {
    // A stored true calls onEyeCareStateChange(true, true), and in that case the notice is skipped
    // entirely.
    boolean isEyeCare = SharedPreferencesUtil.getInstance().getBoolean(getContext(), PBConstants.SPKey.IS_EYE_CARE.getSpKey(), false);
    if (isEyeCare) {
      onEyeCareStateChange(true, true);
    } else if (isFirstIn) {
      onEyeCareNotice();
      isFirstIn = false;
    }
  }

  @Override
  protected View onCreateComponentView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_eye_care, null, false);
  }

  @Override
  protected void onInitView() {
    pbFlEyeCare = (FrameLayout) findViewById(R.id.activity_playback_eye_care);
    sIEyeCare = (SVGAImageView) findViewById(R.id.activity_playback_eye_care_svga);
  }

  @Override
  protected void initPresenter() {

  }

  @Override
  protected void onInitListeners() {

  }

  @Override
  protected void onViewMeasuredOver() {

  }

  @Override
  public ComponentKey getKey() {
    return ComponentKey.EYE_CARE_COMPONENT;
  }

  @Override
  public void onPlayerEvent(int eventCode, Bundle bundle) {
    super.onPlayerEvent(eventCode, bundle);
  }

  @Override
  public void onComponentEvent(int eventKey, Bundle bundle) {
    super.onComponentEvent(eventKey, bundle);
    // bool_data_1 and bool_data_2 are passed straight through as the switch and open flags.
    if (eventKey == UIEventKey.CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE) {
      boolean isEneableSwitch = bundle.getBoolean("bool_data_1");
      boolean isEneableOpen = bundle.getBoolean("bool_data_2");
      onEyeCareStateChange(isEneableSwitch, isEneableOpen);
    }
  }

  protected abstract void onEyeCareStateChange(boolean isEneableSwitch, boolean isEneableOpen);

  private void onEyeCareNotice() {
    int mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    boolean isEnableNotice = false;
    // Night window is 20:00 through 06:59; for example hour 21 or hour 3 shows the dialog, while
    // hour 7 does not.
    if (mHour >= 20 || mHour < 7) {
      isEnableNotice = true;
    }

    if (isEnableNotice) {
      CommonDialog dialog = CommonDialog.getInstance(getContext())
          .title(getContext().getResources().getString(R.string.liveback_state_enter_room))
          .content(getContext().getResources().getString(R.string.liveback_eye_care_notice_content))
          .positiveText(getContext().getResources().getString(R.string.liveback_eye_care_notice_ok))
          .negativeText(getContext().getResources().getString(R.string.liveback_eye_care_notice_cancel))
          .cancelAble(true)
          .setAlertListener(new CommonDialog.AlertListener() {
            @Override
            public void ok() {
              // Accepting uses (true, false), unlike the (true, true) used when the stored flag is
              // restored; then it persists the flag so later inits skip the dialog.
              onEyeCareStateChange(true, false);
              SharedPreferencesUtil.getInstance().putData(getContext(), PBConstants.SPKey.IS_EYE_CARE.getSpKey(), true);
            }

            @Override
            public void cancel() {
            }
          });
      dialog.show();
      // The cast requires CommonDialog to be a Dialog subtype.
      VdsAgent.showDialog((Dialog) dialog);
    }
  }
}
