/*
 * Shows custom-layout toasts through static helpers that keep only the most recent LPToast. Each
 * call cancels the previous toast, inflates a fresh view holding the text and an image, and shows
 * it centred a little above the middle. Every helper goes through showToast, which also runs a
 * short scale-up animation on the image before showing.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * a better toast type
 */
public class LPToast extends Toast {
    private static final int TYPE_FALSE = 1;
    private static final int TYPE_HIDE = -1;
    private static final int TYPE_TRUE = 0;

    /**
     * Last toast created, replaced on every show so that only the newest is left to cancel.
     */
    private static LPToast toast;
    /**
     * Image from the most recently inflated layout; showToast animates it.
     */
    private static ImageView toast_img;

    public LPToast(Context context) {
        super(context);
    }

    private static void cancelToast() {
        if (toast != null)
            toast.cancel();
    }

    public static void showText(Context context, CharSequence s) {
        showToast(context, s, Toast.LENGTH_SHORT, TYPE_HIDE);
    }

    public static void showText(Context context, CharSequence s, boolean isTrue) {
        showToast(context, s, Toast.LENGTH_SHORT, isTrue ? TYPE_TRUE : TYPE_FALSE);
    }

    public static void showText(Context context, int s) {
        // Resolves the string resource id through the context before showing.
        showToast(context, context.getText(s), Toast.LENGTH_SHORT, TYPE_HIDE);
    }

    public static void showText(Context context, CharSequence s, int duration, boolean isTrue) {
        showToast(context, s, duration, isTrue ? TYPE_TRUE : TYPE_FALSE);
    }


    private static void initToast(Context context, CharSequence s) {
        try {
            // Cancelling first makes a rapid series of messages replace the one on screen instead
            // of queueing behind it.
            cancelToast();

            toast = new LPToast(context);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflate.inflate(R.layout.layout_lp_toast, null);
            toast_img = (ImageView) v.findViewById(R.id.toast_img);
            TextView tv_content = (TextView) v.findViewById(R.id.toast_text);
            tv_content.setText(s);
            toast.setView(v);
            // Centred, then shifted up by 70 pixels through the negative y offset.
            toast.setGravity(Gravity.CENTER, 0, -70);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showToast(Context context, CharSequence s, int duration, int isTrue) {
        initToast(context, s);
        // Any duration other than LENGTH_LONG, including custom millisecond values, becomes
        // LENGTH_SHORT.
        if (duration == Toast.LENGTH_LONG)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);

        toast_img.setVisibility(View.VISIBLE);
        // The image grows from 30% height and 50% width to full size, both axes together over 500
        // ms.
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(toast_img, "scaleY", .3f, 1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(toast_img, "scaleX", .5f, 1);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleYAnimator).with(scaleXAnimator);
        set.setDuration(500);
        set.start();

        toast.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
        // After showing, the toast is also passed to VdsAgent.
        VdsAgent.showToast((Toast) this);
    }
}
