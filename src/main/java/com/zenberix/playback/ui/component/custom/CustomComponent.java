/*
 * Inflates a layout holding a watermark view and a container that receives a PK view supplied from
 * outside. sekPkView adds that view to the container and posts fitPkView, which pins the container
 * to the top-right inside the profiled margins and tells other components the view's measured
 * height. showWaterMark builds two labels from the phone and user ID and sets a WaterMarkDrawable
 * as the watermark view's background.
 */
package com.zenberix.playback.ui.component.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.ArrayList;
import java.util.List;

public class CustomComponent extends BaseComponent {

  private View waterMark;
  private RelativeLayout pkContainer;
  private View pkView;

  public CustomComponent(Context context) {
    super(context);
  }

  @Override
  protected View onCreateComponentView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.wzzb_custom_layout, null);
  }

  @Override
  protected void onInitView() {
    pkContainer = (RelativeLayout) findViewById(R.id.custom_pk_container);
    waterMark = findViewById(R.id.custom_water_mark);
  }

  @Override
  protected void onViewMeasuredOver() {
    super.onViewMeasuredOver();
  }

  /**
   * Runs through a post from sekPkView, so it runs after pkView has been measured and its measured
   * height is no longer zero.
   */
  private void fitPkView() {
    //准备好PK的布局
    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pkContainer.getLayoutParams();
    param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    // Example: mWidth 1080 and mProfiledWidth 60 give (1080-120)/4 = 240; mHeight 720 and
    // mProfiledHeight 40 give topSpace (720-80)/3 = 213, so topMargin = 253.
    int itemWidth = (int) (mWidth - mProfiledWidth * 2) / 4;
    param.width = itemWidth;
    int topSpace = (int) (mHeight - mProfiledHeight * 2) / 3;
    param.topMargin = (int) mProfiledHeight + topSpace;
    param.rightMargin = (int) mProfiledWidth;
    pkContainer.setLayoutParams(param);

    notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_PK_VIEW, BundlePool.obtain(pkView.getMeasuredHeight()));
  }

  /**
   * pkContainer is set in onInitView, so this must be called after view init; each call adds
   * another child and replaces the pkView field.
   */
  public void sekPkView(View pkView) {
    this.pkView = pkView;
    pkContainer.addView(pkView);
    pkView.post(() -> fitPkView());
  }

  @Override
  public ComponentKey getKey() {
    return ComponentKey.CUSTOM_COMPONENT;
  }

  /**
   * Any exception is printed and swallowed, leaving the previous watermark background unchanged.
   */
  public void showWaterMark(String phone, String userId) {
    try {
      List<String> labels = new ArrayList<>();
      labels.add("用户手机号:" + phone);
      labels.add("用户ID:" + userId);
      Drawable mDrawable = new WaterMarkDrawable(getContext(), labels);
      waterMark.setBackgroundDrawable(mDrawable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
