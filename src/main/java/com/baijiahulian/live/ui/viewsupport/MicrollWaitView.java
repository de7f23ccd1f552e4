/*
 * A tap target for a mic queue request: a 36 dp centered ImageView shows the state icon, with a
 * 100 dp centered SVGA view above it. A click flips the selected flag, hides the SVGA view while
 * selected, reports the state held before the click, then shows the wait circle and runs a
 * five-second animator. The animator's start sets WAITING, during which clicks only show a toast.
 * Its end releases the animator and sets CANCEL_MICROLL when selected or REQUEST_MICROLL
 * otherwise. reset() returns the view to unselected REQUEST_MICROLL.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;

import io.reactivex.disposables.Disposable;

public class MicrollWaitView extends RelativeLayout implements View.OnClickListener {

    public enum SelectState {

        /**
         * Each state carries a fixed code from 0 to 2, returned by getType.
         */
        REQUEST_MICROLL(0), WAITING(1), CANCEL_MICROLL(2);

        int type;

        SelectState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public interface OnSelectStateChangeListener {
        void selectStateChange(SelectState selectState);
    }

    /**
     * Changed only by the animator callbacks and changeSelectState; onClick reads it to block taps
     * and to report it.
     */
    private SelectState selectState = SelectState.REQUEST_MICROLL;
    private OnSelectStateChangeListener onSelectStateChangeListener;

    private Disposable waitingDispose;

    private int degree;

    private ImageView view;

    private SVGAImageView micShakeView;

    private Paint paint, timePaint;

    private ObjectAnimator anima;

    /**
     * Used for the toast in onClick, which casts it to Activity, so a tap while WAITING needs an
     * Activity context.
     */
    private Context context;

    public MicrollWaitView(Context context) {
        this(context, null);
    }

    public MicrollWaitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicrollWaitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = new ImageView(context);
        micShakeView = new SVGAImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 36),
                DisplayUtils.dip2px(context, 36));

        RelativeLayout.LayoutParams lps = new RelativeLayout
                .LayoutParams(DisplayUtils.dip2px(context, 100), DisplayUtils.dip2px(context, 100));
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);

        lps.addRule(CENTER_IN_PARENT, TRUE);
        addView(view, layoutParams);
        addView(micShakeView, lps);
        this.context = context;
        setSelected(false);
        setOnClickListener(this);
        initViews();
    }

    public void setOnSelectStateChangeListener(OnSelectStateChangeListener onSelectStateChangeListener) {
        this.onSelectStateChangeListener = onSelectStateChangeListener;
    }

    private void initViews() {
        view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_ic_hands_up));
    }

    private void changeFillStateSrc() {
        view.setVisibility(VISIBLE);
        view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_ic_microll_wait_circle));
        resetCircleAnim();
    }

    private void resetCircleAnim() {
        if (anima == null)
            anima = ObjectAnimator.ofFloat(view, "rotation", 0f, 0f);
        anima.setDuration(5000);
        // Old listeners are dropped so a reused animator fires one end callback per run.
        anima.removeAllListeners();
        anima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                releaseAllAnim();
                changeSelectState();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                selectState = SelectState.WAITING;
            }
        });
        anima.start();
    }

    /**
     * Listeners go first so end() cannot call back into changeSelectState; clearing the field
     * makes the next run build a fresh animator.
     */
    public void releaseAllAnim() {
        if (anima != null) {
            anima.removeAllListeners();
            anima.end();
            anima.cancel();
            anima = null;
        }
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Taps during the five-second wait only show the notice toast.
        if (selectState == SelectState.WAITING) {//等待状态
            UIToastUtil.showToast((Activity) context, getResources().getString(R.string.live_microll_wait_notice));
            return;
        }
        setSelected(!isSelected());
        if (isSelected()) {
            micShakeView.setVisibility(GONE);
        } else {
            micShakeView.setVisibility(VISIBLE);
        }
        // The listener gets the state from before this click: REQUEST_MICROLL on the first tap,
        // CANCEL_MICROLL on the tap after a finished wait.
        if (onSelectStateChangeListener != null) {
            onSelectStateChangeListener.selectStateChange(selectState);
        }
        changeFillStateSrc();
    }

    public void reset() {
        setSelected(false);
        // With its listener attached, end() fires the end callback, which releases the animator
        // and applies the state; the call below covers the case with no animator.
        if (anima != null) anima.end();
        changeSelectState();
    }

    private void changeSelectState() {
        if (isSelected()) {
            view.setVisibility(VISIBLE);
            view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_ic_start_queue));
            selectState = SelectState.CANCEL_MICROLL;
        } else {
            view.setVisibility(VISIBLE);
            selectState = SelectState.REQUEST_MICROLL;
            view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_ic_hands_up));
        }
    }
}
