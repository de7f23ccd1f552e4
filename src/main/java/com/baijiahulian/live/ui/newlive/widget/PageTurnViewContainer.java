/*
 * Shows one digit as a flip card built from five PageTurnView children found by id. Two back
 * halves always show the new digit. Three flipping halves sit above them: A holds the new digit's
 * lower half, B the old digit's upper half, and C the old digit's lower half. On a change, A
 * rotates from 180° to 0° around its top edge while B rotates from 0° to 180° around its bottom
 * edge and is hidden once it passes 90°. Each layout pass rebinds the children and pushes colour
 * and size to them, and animatorStart is ignored until the first layout has run.
 */
package com.baijiahulian.live.ui.newlive.widget;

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
    private PageTurnView pageTurnViewBackA, pageTurnViewBackB;
    private PageTurnView pageTurnViewA, pageTurnViewB, pageTurnViewC;
    /**
     * Duration of both rotations in milliseconds; it is 0 until setDuration is called.
     */
    private int duration;
    /**
     * currentNumber is the digit on display, and lastNumber is the digit a flip starts from;
     * setCurrentNumber sets both, so no flip is pending afterwards.
     */
    private int currentNumber;
    private int lastNumber;
    private int textColor;
    /**
     * Held in sp; each child converts it to pixels in its own setTextSize.
     */
    private int textSize;
    /**
     * A new set replaces this one on every flip; it is null after release, which is why onLayout
     * and cancel check for null.
     */
    AnimatorSet set = new AnimatorSet();
    private boolean isOpenAnimator = true;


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
        // Runs on every layout pass, so colour, size and alpha are pushed to the children again
        // each time, and text too unless a flip is running. Container setters take effect only
        // here. Pivots need real heights, so this cannot run from the constructor.
        initViews();
        initPivot();
        // Skipped while a flip runs, because writing currentNumber into all five children would
        // make A, B and C show the same digit mid-flip.
        if (set == null || !set.isRunning()) {
            initCurrentNumber();
        }
        initTextColor();
        initTextSize();
        isInit = true;
    }

    /**
     * Unlike onLayout, this resets the text even during a flip; if called before layout, B's pivot
     * uses a height of 0.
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
        textSize = 29;
    }

    public void setCurrentNumber(int currentNumber) {
        this.currentNumber = currentNumber;
        lastNumber = currentNumber;
    }

    /**
     * Every PageTurnView child gets the same digit, so the flipping halves and the back halves
     * show one value.
     */
    public void initCurrentNumber() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PageTurnView) {
                invalidateView((PageTurnView) getChildAt(i), String.valueOf(currentNumber));
            }
        }
    }

    public void initTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PageTurnView) {
                ((PageTurnView) getChildAt(i)).setTextColor(textColor);
            }
        }
    }

    public void initTextSize() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PageTurnView) {
                ((PageTurnView) getChildAt(i)).setTextSize(textSize);
            }
        }
    }

    /**
     * findViewById returns null for a missing id, so all five ids must exist among the children or
     * setOrientation throws a NullPointerException.
     */
    private void initViews() {
        Log.d("child", String.valueOf(getChildCount()));
        pageTurnViewBackA = findViewById(R.id.paint_view_top);
        pageTurnViewBackA.setOrientation(PageTurnView.TOP);
        pageTurnViewBackB = findViewById(R.id.paint_view_bottom);
        pageTurnViewBackB.setOrientation(PageTurnView.BOTTOM);
        pageTurnViewA = findViewById(R.id.paint_view_A);
        pageTurnViewA.setOrientation(PageTurnView.BOTTOM);
        pageTurnViewA.setAlpha(1.0f);
        pageTurnViewB = findViewById(R.id.paint_view_B);
        pageTurnViewB.setOrientation(PageTurnView.TOP);
        pageTurnViewB.setAlpha(1.0f);
        pageTurnViewC = findViewById(R.id.paint_view_C);
        pageTurnViewC.setOrientation(PageTurnView.BOTTOM);
        pageTurnViewC.setAlpha(1.0f);

    }

    /**
     * A hinges on its top edge and B on its bottom edge, which lets each half swing around the
     * card's middle line.
     */
    private void initPivot() {
        pageTurnViewA.setPivotX(0.0f);
        pageTurnViewA.setPivotY(0.0f);
        pageTurnViewB.setPivotX(0.0f);
        pageTurnViewB.setPivotY(pageTurnViewB.getHeight());
    }

    private boolean isInit = false;

    public void animatorStart(int current) {
        if (!isInit) {
            return;
        }
        if (!isOpenAnimator) {
            withoutAnimator(current);
        } else {
            withAnimator(current);
        }
    }

    public void isOpenAnimator(boolean isOpenAnimator) {
        this.isOpenAnimator = isOpenAnimator;
    }

    /**
     * lastNumber is updated before the animation starts, so a repeat call with the same digit
     * returns early even while the flip is still running.
     */
    private void withAnimator(int current) {
        if (current == lastNumber) {
            return;
        }

        // Stops a running flip so the two sets do not drive the same views at once.
        cancel();
        currentNumber = current;
        String fromText = String.valueOf(lastNumber);
        String toText = String.valueOf(currentNumber);
        lastNumber = current;

        pageTurnViewA.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewA, VISIBLE);
        pageTurnViewB.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewB, VISIBLE);
        pageTurnViewC.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewC, VISIBLE);

        // Example 5 → 4: B shows the upper half of 5 and swings down until it vanishes at 90°,
        // while A brings the lower half of 4 down over C's lower half of 5. Behind them, both back
        // halves already show 4.
        invalidateView(pageTurnViewA, toText);
        invalidateView(pageTurnViewB, fromText);
        invalidateView(pageTurnViewC, fromText);
        invalidateView(pageTurnViewBackA, toText);
        invalidateView(pageTurnViewBackB, toText);
        start();
    }

    /**
     * Hides all three flipping halves, so only the back halves show the digit; the running set is
     * not cancelled here.
     */
    private void withoutAnimator(int current) {
        currentNumber = current;
        lastNumber = current;
        String toText = String.valueOf(currentNumber);

        pageTurnViewA.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewA, INVISIBLE);
        pageTurnViewB.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewB, INVISIBLE);
        pageTurnViewC.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(pageTurnViewC, INVISIBLE);

        invalidateView(pageTurnViewBackA, toText);
        invalidateView(pageTurnViewBackB, toText);
    }

    private void cancel() {
        if (set != null) {
            if (set.isRunning()) {
                set.cancel();
            }
        }
    }

    /**
     * Sets the text and requests a redraw, because PageTurnView's setters do not redraw on their
     * own.
     */
    private void invalidateView(PageTurnView pageTurnView, String text) {
        pageTurnView.setText(text);
        pageTurnView.invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Stored only; it reaches the children on the next layout pass.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 获得默认的属性动画
     */
    public ObjectAnimator getDefaultAnimator(View target, int duration, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "rotationX", values);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    private void start() {
        final ObjectAnimator rotaion_top = getDefaultAnimator(pageTurnViewA, duration, 180f, 0);
        ObjectAnimator rotaion_bottom = getDefaultAnimator(pageTurnViewB, duration, 0f, 180f);
        rotaion_bottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // Past 90° B faces away and would show its reversed side, so it is hidden. It
                // stays hidden until the next withAnimator call makes it visible again.
                if (value >= 90f) {
                    pageTurnViewB.setVisibility(INVISIBLE);
                    VdsAgent.onSetViewVisibility(pageTurnViewB, INVISIBLE);
                }
            }
        });
        set = new AnimatorSet();
        set.playTogether(rotaion_top, rotaion_bottom);
        set.start();
    }

    /**
     * Stops any flip, detaches every child and drops the set.
     */
    public void release() {
        cancel();
        removeAllViews();
        set = null;
    }
}
