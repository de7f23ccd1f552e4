/*
 * Shows a full-height dialog docked to the right for choosing capture resolution and the uplink
 * and downlink transport, TCP or UDP. Each option click must pass a two-second throttle in
 * checkClickable before it calls the presenter, so setPresenter has to run first. The presenter
 * answers through the show and onVideoDefinitionChanged methods. In each pair, those methods
 * disable the active option and mark it selected, and enable the other one. Both the click
 * handlers and these callbacks go through mViewCache, which init builds from contentView.
 */
package com.baijiahulian.live.ui.pruesetting;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.util.QueryPlus;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 清晰度 线路设置
 */

public class PrueSettingDialogFragment extends BaseDialogFragment implements PrueSettingContract.View {

  public static PrueSettingDialogFragment newInstance() {
    return new PrueSettingDialogFragment();
  }

  private PrueSettingContract.Presenter mPresenter;
  private QueryPlus mViewCache;
  private int windowWidth;
  /**
   * Throttle flags keyed by the toast message string, so both resolution buttons share one flag
   * and all four link buttons share another. A flag is true while clicks are allowed.
   */
  private Map<String, AtomicBoolean> mClickableWithKey = new ConcurrentHashMap<>();

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_prue_setting;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    // Requested before the base class builds the content view, because window features have to be
    // requested before content is added.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (getArguments() != null) {
      // Width given by the caller. If the key is absent, getInt yields 0, and setWindowParams
      // reads 0 as "use a quarter of the screen".
      windowWidth = getArguments().getInt("profiled_screen_dialog_width");
    }
    return super.onCreateView(inflater, container, saved);
  }

  @Override
  protected void setWindowParams(WindowManager.LayoutParams params) {
    super.setWindowParams(params);
    Point point = new Point();
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {
      // On API 17 and later, getRealSize measures the full display including system bars, while
      // getSize leaves them out. If no WindowManager is found, point stays at 0,0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        windowManager.getDefaultDisplay().getRealSize(point);
      else
        windowManager.getDefaultDisplay().getSize(point);
    }
    params.gravity = Gravity.RIGHT;

    // For example, a display 1920 pixels wide with no width argument gives 1920 / 4 = 480 pixels.
    // A nonzero argument is used as it is.
    params.width = windowWidth == 0 ? point.x / 4 : windowWidth;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.windowAnimations = R.style.LiveBaseDialogAnim;
    params.dimAmount = 0f;
  }

  @Override
  protected void init(Bundle arguments, Bundle saved) {
    // Hides the base background and sets the content background color to 0, which Android treats
    // as fully transparent.
    super.hideBackground()
        .contentBackgroundColor(0);

    mViewCache = QueryPlus.with(contentView);

    mViewCache.id(R.id.dialog_setting_radio_definition_low).clicked(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Both resolution buttons use the same key, so a click on either one blocks the other for
        // two seconds.
        if (checkClickable(getString(R.string.live_frequent_error_resolution))) {
          mPresenter.setVideoDefinitionChanged(LPConstants.LPResolutionType.LOW);
        }
      }
    });

    mViewCache.id(R.id.dialog_setting_radio_definition_high).clicked(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (checkClickable(getString(R.string.live_frequent_error_resolution))) {
          mPresenter.setVideoDefinitionChanged(LPConstants.LPResolutionType.HIGH);
        }
      }
    });

    mViewCache.id(R.id.dialog_setting_radio_link_up_1).clicked(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The four link buttons share this key, so an uplink switch also blocks a downlink switch
        // for two seconds.
        if (checkClickable(getString(R.string.live_frequent_error_line))) {
          mPresenter.setUpLinkTCP();
        }
      }
    });

    mViewCache.id(R.id.dialog_setting_radio_link_up_2).clicked(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (checkClickable(getString(R.string.live_frequent_error_line))) {
          mPresenter.setUpLinkUDP();
        }
      }
    });

    mViewCache.id(R.id.dialog_setting_radio_link_down_1).clicked(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (checkClickable(getString(R.string.live_frequent_error_line))) {
          mPresenter.setDownLinkTCP();
        }
      }
    });

    mViewCache.id(R.id.dialog_setting_radio_link_down_2).clicked(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (checkClickable(getString(R.string.live_frequent_error_line))) {
          mPresenter.setDownLinkUDP();
        }
      }
    });
  }

  /**
   * On an allowed click, returns true and closes the key's flag for two seconds. Otherwise it
   * shows the key itself as a toast and returns false. For example, a click on low at 0 s passes,
   * a click on high at 1 s shows the resolution message, and high at 2.5 s passes again. The first
   * use of a key creates its flag in the open state.
   */
  private boolean checkClickable(final String key) {
    if (!mClickableWithKey.containsKey(key)) {
      mClickableWithKey.put(key, new AtomicBoolean(true));
    }

    final AtomicBoolean clickable = mClickableWithKey.get(key);
    if (clickable.get()) {
      clickable.set(false);
      // The timer reopens the same flag object that was taken from the map.
      Observable.timer(2, TimeUnit.SECONDS).subscribe(new LPErrorPrintSubscriber<Long>() {
        @Override
        public void call(Long aLong) {
          clickable.set(true);
        }
      });
      return true;
    } else {
      showToast(key);
      return false;
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mPresenter = null;
    mViewCache = null;
  }

  @Override
  public void onVideoDefinitionChanged(LPConstants.LPResolutionType resolutionType) {
    // The active resolution is disabled, so it cannot be picked again, and is marked selected. Any
    // type other than HIGH or LOW leaves both buttons as they are.
    if (LPConstants.LPResolutionType.HIGH == resolutionType) {
      mViewCache.id(R.id.dialog_setting_radio_definition_low).enable(true);
      mViewCache.id(R.id.dialog_setting_radio_definition_high).enable(false);

      ((TextView) mViewCache.id(R.id.dialog_setting_radio_definition_low).view()).setSelected(false);
      ((TextView) mViewCache.id(R.id.dialog_setting_radio_definition_high).view()).setSelected(true);
    } else if (LPConstants.LPResolutionType.LOW == resolutionType) {
      mViewCache.id(R.id.dialog_setting_radio_definition_low).enable(false);
      mViewCache.id(R.id.dialog_setting_radio_definition_high).enable(true);

      ((TextView) mViewCache.id(R.id.dialog_setting_radio_definition_low).view()).setSelected(true);
      ((TextView) mViewCache.id(R.id.dialog_setting_radio_definition_high).view()).setSelected(false);
    }
  }

  @Override
  public void showUpLinkTCP() {
    // Every link pair follows this pattern: button 1 is TCP and button 2 is UDP. The active one is
    // disabled and selected, and the other is enabled.
    mViewCache.id(R.id.dialog_setting_radio_link_up_1).enable(false);
    mViewCache.id(R.id.dialog_setting_radio_link_up_2).enable(true);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_up_1).view()).setSelected(true);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_up_2).view()).setSelected(false);
  }

  @Override
  public void showUpLinkUDP() {
    mViewCache.id(R.id.dialog_setting_radio_link_up_1).enable(true);
    mViewCache.id(R.id.dialog_setting_radio_link_up_2).enable(false);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_up_1).view()).setSelected(false);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_up_2).view()).setSelected(true);
  }

  @Override
  public void showDownLinkTCP() {
    mViewCache.id(R.id.dialog_setting_radio_link_down_1).enable(false);
    mViewCache.id(R.id.dialog_setting_radio_link_down_2).enable(true);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_down_1).view()).setSelected(true);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_down_2).view()).setSelected(false);
  }

  @Override
  public void showDownLinkUDP() {
    mViewCache.id(R.id.dialog_setting_radio_link_down_1).enable(true);
    mViewCache.id(R.id.dialog_setting_radio_link_down_2).enable(false);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_down_1).view()).setSelected(false);
    ((TextView) mViewCache.id(R.id.dialog_setting_radio_link_down_2).view()).setSelected(true);
  }

  @Override
  public void showSwitchLinkTypeError() {
    // The presenter calls this when the recorder or player rejects a link type change.
    showToast(getString(R.string.live_switch_link_type_error));
  }

  @Override
  public void setPresenter(PrueSettingContract.Presenter presenter) {
    // Kept both in the base class and in a typed field, which the click handlers use to call the
    // contract methods.
    super.setBasePresenter(presenter);
    mPresenter = presenter;
  }
}
