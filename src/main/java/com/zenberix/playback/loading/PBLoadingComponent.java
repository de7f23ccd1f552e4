/*
 * Loading overlay for playback that animates a progress bar through numbered load steps and shows
 * a logo animation with a back button. onCreateComponentView inflates the layout and registers the
 * component as an observer of the host activity's lifecycle. onInitView then binds the views, so
 * it must run before showLadingSteps, which reads the progress bar. Once the last step's animation
 * ends, the component removes that observer, asks for the controller to be shown and releases
 * itself.
 */
package com.zenberix.playback.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.loading.BaseLoadingComponent;
import com.valravia.android.zenberix_basesdk.util.SVGALoader;
import com.zenberix.playback.ui.event.UIEventKey;

public class PBLoadingComponent extends BaseLoadingComponent implements LifecycleObserver {
  private ProgressBar progressBarWithNumber;
  /**
   * Holds the most recent progress animation so that a newer step can cancel it.
   */
  private ObjectAnimator animator;
  private SVGAImageView wzzbLogo;

  public PBLoadingComponent(Context context) {
    super(context);
  }

  @Override
  public void showCacheInfo(String data) {

  }

  @Override
  public void showLadingSteps(int stepNow, int stepTotal) {
    // Read before cancelling, so a new animation starts from wherever the interrupted one left the
    // bar.
    int nowProgressValue = progressBarWithNumber.getProgress();
    // Integer percentage, truncated: step 1 of 3 gives 33 and step 3 of 4 gives 75. stepTotal must
    // be non-zero.
    int newProgressValue = stepNow * 100 / stepTotal;
    // Cancelling first stops two animators from writing the same progress property at once.
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
    animator = ObjectAnimator.ofInt(progressBarWithNumber, "progress", nowProgressValue, newProgressValue);
    animator.setDuration(400);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    // Teardown is attached only to the final step's animation, so it runs after the bar visibly
    // reaches 100.
    if (stepNow == stepTotal) {
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          dismissLoading();
          // Undoes the observer registration made in onCreateComponentView, but only when the
          // context is an AppCompatActivity, which matches how it was added.
          if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).getLifecycle().removeObserver(PBLoadingComponent.this);
          }
          // The controller request is sent before the component releases itself.
          notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, null);
          releaseComponent();
        }
      });
    }
    animator.start();
  }



  @Override
  protected View onCreateComponentView(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.wzzb_component_loading, null);
    // swallow all touches so they don't reach the views underneath
    view.setOnTouchListener((v, event) -> true);
    // Registration happens only for AppCompatActivity contexts, and the observer is removed again
    // after the final step.
    if (context instanceof AppCompatActivity) {
      ((AppCompatActivity) context).getLifecycle().addObserver(this);
    }
    return view;
  }

  @Override
  protected void onInitView() {
    progressBarWithNumber = (ProgressBar) findViewById(R.id.progressbar);
    wzzbLogo = (SVGAImageView) findViewById(R.id.logo);
    // The logo animation resource comes from ResFlavorManager, so it can differ between flavors.
    SVGALoader.getInstance().loadSVGA(getContext(), ResFlavorManager.getLoadingSVGRes(), wzzbLogo);
    findViewById(R.id.wzzb_component_loading_back).setOnClickListener(v -> {
      VdsAgent.lambdaOnClick(v);
      // The back button does not close anything itself; it only sends an exit request to whoever
      // handles component events.
      notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT,null );
    });
  }

  @Override
  protected void dismissLoading() {
  }



}
