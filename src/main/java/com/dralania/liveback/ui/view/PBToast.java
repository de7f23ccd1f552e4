/*
 * Shows a custom toast with a text and an optional animated image, keeping the current PBToast and
 * its image view in static fields. Every showText overload goes through showToast. showToast
 * cancels the previous toast, builds a new one from the inflated layout, picks short or long
 * length, shows or hides the image and starts a 500 ms scale-up on it before showing.
 */
package com.dralania.liveback.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralania.liveback.ui.R;

/**
 * 单例模式的Toast
 */
public class PBToast extends Toast {

    private static PBToast toast;
    private static ImageView toast_img;

    private static final int TYPE_TRUE = 0;
    private static final int TYPE_FALSE = 1;
    /**
     * Any value other than TYPE_TRUE hides the image, so TYPE_FALSE and TYPE_HIDE behave the same.
     */
    private static final int TYPE_HIDE = -1;

    public PBToast(Context context) {
        super(context);
    }

    private static void cancelToast() {
        if (null != toast) {
            toast.cancel();
        }
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT, TYPE_HIDE);
    }

    public static void showText(Context context, CharSequence text, boolean show) {
        showToast(context, text, Toast.LENGTH_SHORT, show ? TYPE_TRUE : TYPE_FALSE);
    }

    /**
     * Shows an empty text. time is used as the duration, where only Toast.LENGTH_LONG gives a long
     * toast.
     */
    public static void showText(Context context, int time) {
        showToast(context, "", time, TYPE_HIDE);
    }

    public static void showText(Context context, CharSequence text, int duration,
                                boolean show) {
        showToast(context, text, duration, show ? TYPE_TRUE : TYPE_FALSE);
    }


    private static void initToast(Context context, CharSequence text) {

        try {
            // Cancelling the old toast before replacing it stops quick repeated calls from
            // queueing toasts behind each other.
            cancelToast();
            toast = new PBToast(context);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.liveback_layout_toast, null);
            toast_img = (ImageView) view.findViewById(R.id.toast_img);
            TextView tv_content = (TextView) view.findViewById(R.id.toast_text);
            tv_content.setText(text);

            toast.setView(view);
            // Centred, then moved 70 pixels up from the centre.
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0,
                    -70);
        } catch (Exception e) {
            // Failures are printed and not rethrown, so showToast carries on with whatever toast
            // and toast_img then hold.
            e.printStackTrace();
        }

    }

    private static void showToast(Context context, CharSequence text, int duration, int isShow) {

        initToast(context, text);

        // Any other value, such as a millisecond count like 3000, falls back to LENGTH_SHORT.
        if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast_img.setVisibility(isShow == TYPE_TRUE ? View.VISIBLE : View.GONE);
        // The image grows from 30% height and 50% width to full size over 500 ms. The animation
        // starts even when the image is hidden.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toast_img, "scaleY", 0.3f, 1.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(toast_img, "scaleX", 0.5f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator).with(scaleX);
        animatorSet.setDuration(500);
        animatorSet.start();

        // Shown only after the length, image visibility and animation are set up.
        toast.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }
}
