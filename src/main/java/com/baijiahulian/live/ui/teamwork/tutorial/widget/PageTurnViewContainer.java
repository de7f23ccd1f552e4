/*
 * Builds one flip-clock digit from five child views found by id: two back views show the current
 * value, and A, B and C carry the flip. Every layout pass finds the children again, sets their
 * orientations and the pivots that A and B turn about, pushes colour and size, and marks the
 * container ready; animatorStart does nothing before that. A new value either runs an AnimatorSet
 * that turns A from 180 to 0 degrees and B from 0 to 180 degrees about the X axis, or, with
 * animation off, hides the three moving views and writes the value to the back views only.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PageTurnViewContainer extends RelativeLayout {
    private com.baijiahulian.live.ui.newlive.widget.PageTurnView pageTurnViewA;
    private com.baijiahulian.live.ui.newlive.widget.PageTurnView pageTurnViewB;
    /**
     * Flip length in ms for both animators; it stays 0 until setDuration is called, and a flip
     * then jumps straight to its end.
     */
    private int duration;
    private int currentNumber;
    private com.baijiahulian.live.ui.newlive.widget.PageTurnView pageTurnViewC;
    private com.baijiahulian.live.ui.newlive.widget.PageTurnView pageTurnViewBackA;
    private com.baijiahulian.live.ui.newlive.widget.PageTurnView pageTurnViewBackB;
    /**
     * Value last shown; withAnimator returns early for this value, and during a flip B and C show
     * it while A and the back views show the new one.
     */
    private int lastNumber;

    private int textSize;

    private int textColor;

    /**
     * Replaced by start on each flip so that cancel and onLayout see the latest set; release sets
     * it to null, which both of them check for.
     */
    AnimatorSet set = new AnimatorSet();

    private boolean isOpenAnimator = true;

    /**
     * Set by the first onLayout, after the child fields are assigned; animatorStart is ignored
     * until then.
     */
    private boolean isInit = false;

    public PageTurnViewContainer(Context context) {
        super(context);
        initData();
    }

    public PageTurnViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public PageTurnViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The texts are left alone while a flip runs, so its halves keep the old value.
        initViews();
        // Set here because B's pivot needs its laid-out height.
        initPivot();
        if (set == null || !set.isRunning()) {
            initCurrentNumber();
        }
        initTextColor();
        initTextSize();
        isInit = true;
    }

    /**
     * Runs the same steps as onLayout, but always rewrites the texts and leaves isInit unchanged.
     */
    public void initViewsData() {
        initViews();
        initPivot();
        initCurrentNumber();
        initTextColor();
        initTextSize();
    }

    private void initData() {
        textColor = getContext().getResources().getColor(R.color.live_black);
        textSize = 29; // 默认尺寸
    }

    /**
     * Setting both fields makes the next animatorStart with this number do nothing, so seeding a
     * value never triggers a flip.
     */
    public void setCurrentNumber(int number) {
        currentNumber = number;
        lastNumber = number;
    }

    /**
     * Writes currentNumber to every child of that type, front or back.
     */
    public void initCurrentNumber() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof com.baijiahulian.live.ui.newlive.widget.PageTurnView) {
                invalidateView(((com.baijiahulian.live.ui.newlive.widget.PageTurnView) getChildAt(i)), String.valueOf(currentNumber));
            }
        }
    }

    public void initTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof com.baijiahulian.live.ui.newlive.widget.PageTurnView) {
                ((com.baijiahulian.live.ui.newlive.widget.PageTurnView) getChildAt(i)).setTextColor(textColor);
            }
        }
    }

    public void initTextSize() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof com.baijiahulian.live.ui.newlive.widget.PageTurnView) {
                ((com.baijiahulian.live.ui.newlive.widget.PageTurnView) getChildAt(i)).setTextSize(textSize);
            }
        }
    }

    /**
     * Each of the five ids must resolve to a child; the TOP and BOTTOM constants come from this
     * package's PageTurnView, and alpha is reset to 1 on every pass.
     */
    private void initViews() {
        Log.d("child", String.valueOf(getChildCount()));
        pageTurnViewBackA = (com.baijiahulian.live.ui.newlive.widget.PageTurnView) findViewById(R.id.paint_view_top);
        pageTurnViewBackA.setOrientation(PageTurnView.TOP);
        pageTurnViewBackB = (com.baijiahulian.live.ui.newlive.widget.PageTurnView) findViewById(R.id.paint_view_bottom);
        pageTurnViewBackB.setOrientation(PageTurnView.BOTTOM);
        pageTurnViewA = (com.baijiahulian.live.ui.newlive.widget.PageTurnView) findViewById(R.id.paint_view_A);
        pageTurnViewA.setOrientation(PageTurnView.BOTTOM);
        pageTurnViewA.setAlpha(1.f);
        pageTurnViewB = (com.baijiahulian.live.ui.newlive.widget.PageTurnView) findViewById(R.id.paint_view_B);
        pageTurnViewB.setOrientation(PageTurnView.TOP);
        pageTurnViewB.setAlpha(1.f);
        pageTurnViewC = (com.baijiahulian.live.ui.newlive.widget.PageTurnView) findViewById(R.id.paint_view_C);
        pageTurnViewC.setOrientation(PageTurnView.BOTTOM);
        pageTurnViewC.setAlpha(1.f);
    }

    private void initPivot() {
        // A hinges on its top edge and B on its bottom edge.
        pageTurnViewA.setPivotX(0);
        pageTurnViewA.setPivotY(0);
        pageTurnViewB.setPivotX(0);
        pageTurnViewB.setPivotY(pageTurnViewB.getHeight());
    }

    public void animatorStart(int number) {
        if (!isInit) { // 如果未初始化, 不能播放动画
            return;
        }
        // With animation off, the number is applied even when it equals lastNumber.
        if (!isOpenAnimator) {
            withoutAnimator(number);
        } else {
            withAnimator(number);
        }
    }

    private void withAnimator(int number) {
        // Equal values skip the flip, so calling this on every tick flips only the digits that
        // changed.
        if(number == lastNumber){
            return;
        }
        // Any running flip is stopped before the texts are rewritten.
        cancel();
        currentNumber = number;
        String last = String.valueOf(lastNumber);
        String current = String.valueOf(currentNumber);
        lastNumber = number;
        pageTurnViewA.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewA, VISIBLE);
        pageTurnViewB.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewB, VISIBLE);
        pageTurnViewC.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewC, VISIBLE);
        // Example going from 3 to 4: A and both back views get "4" while B and C keep "3"; A turns
        // in from 180 degrees as B turns away.
        invalidateView(pageTurnViewA, current);
        invalidateView(pageTurnViewB, last);
        invalidateView(pageTurnViewC, last);
        invalidateView(pageTurnViewBackA, current);
        invalidateView(pageTurnViewBackB, current);
        start();
    }

    private void withoutAnimator(int number) {
        currentNumber = number;
        lastNumber = number;
        String current = String.valueOf(number);
        // The moving views are hidden, so of these children only the back views, now holding the
        // number, stay visible.
        pageTurnViewA.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewA, INVISIBLE);
        pageTurnViewB.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewB, INVISIBLE);
        pageTurnViewC.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewC, INVISIBLE);
        invalidateView(pageTurnViewBackA, current);
        invalidateView(pageTurnViewBackB, current);
    }

    public void isOpenAnimator(boolean isOpenAnimator) {
        this.isOpenAnimator = isOpenAnimator;
    }

    private void cancel() {
        if (set != null && set.isRunning()) {
            set.cancel();
        }
    }

    private void invalidateView(com.baijiahulian.live.ui.newlive.widget.PageTurnView view, String text) {
        view.setText(text);
        view.invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 返回动画
     *
     * @param target   目标视图
     * @param duration 时长
     * @param values   范围
     */
    public ObjectAnimator getDefaultAnimator(View target, int duration, float... values) {
        // The property name resolves to the target's setRotationX; values are the start and end
        // angles in degrees.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotationX", values);
        animator.setDuration(duration);
        return animator;
    }

    private void start() {
        ObjectAnimator animatorA = getDefaultAnimator(pageTurnViewA, duration, 180.f, 0.f);
        ObjectAnimator animatorB = getDefaultAnimator(pageTurnViewB, duration, 0.f, 180.f);
        animatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At 90 degrees B is edge-on; hiding it there keeps its reversed face out of view
                // for the rest of the turn, and the next withAnimator makes it visible again.
                if((float)animation.getAnimatedValue() >= 90){
                    pageTurnViewB.setVisibility(INVISIBLE);
                    VdsAgent.onSetViewVisibility(pageTurnViewB, INVISIBLE);
                }
            }
        });
        set = new AnimatorSet();
        // Both turns use the same duration and start together.
        set.playTogether(animatorA, animatorB);
        set.start();
    }

    public void release() {
        // Any flip is stopped before the children are removed; with set null, the next start
        // builds a new set.
        cancel();
        removeAllViews();
        set = null;
    }
}
