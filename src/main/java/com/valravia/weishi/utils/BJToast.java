/*
 * Shows a centered custom toast whose layout holds a text view and an optional icon. Each public
 * showText overload turns its arguments into a duration and an icon type and calls showToast.
 * showToast rebuilds the toast through initToast, then sets the duration and icon, starts the icon
 * animation and shows the toast. The static toast and toast_img fields are shared by every call,
 * and initToast cancels the previous toast before replacing both, so only the newest message stays
 * on screen.
 */
package com.valravia.weishi.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.weishi.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class BJToast extends Toast {
    /**
     * The most recent toast, replaced on every show after being cancelled, so messages do not
     * queue behind each other.
     */
    private static BJToast toast;
    /**
     * Icon view inside the current toast's layout; initToast sets it and showToast reads it.
     */
    private static ImageView toast_img;
    /**
     * TYPE_HIDE hides the icon; TYPE_TRUE and TYPE_FALSE both show the same icon, because
     * showToast only checks for TYPE_HIDE.
     */
    private static final int TYPE_HIDE = -1;
    private static final int TYPE_TRUE = 0;
    private static final int TYPE_FALSE = 1;

    public BJToast(Context context) {
        super(context);
    }

    public static void showText(Context context, CharSequence cs) {
        showToast(context, cs, Toast.LENGTH_SHORT, TYPE_HIDE);
    }

    public static void showText(Context context, CharSequence cs, boolean isTrue) {
        showToast(context, cs, Toast.LENGTH_SHORT, isTrue ? TYPE_TRUE : TYPE_FALSE);
    }

    public static void showText(Context context, CharSequence cs, int duration) {
        showToast(context, cs, duration, TYPE_HIDE);
    }

    public static void showText(Context context, CharSequence cs, int duration, boolean isTrue) {
        showToast(context, cs, duration, isTrue ? TYPE_TRUE : TYPE_FALSE);
    }

    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    private static void initToast(Context context, CharSequence cs) {
        try {
            // The old toast is cancelled before the field is overwritten, since afterwards there
            // is no reference left to cancel it.
            cancelToast();
            toast = new BJToast(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.weishi_toast_layout, null);
            toast_img = (ImageView) view.findViewById(R.id.toast_img);
            TextView tv_content = (TextView) view.findViewById(R.id.toast_text);
            tv_content.setText(cs);
            toast.setView(view);
            // The yOffset is in pixels, so the toast sits 70 pixels below the screen center.
            toast.setGravity(Gravity.CENTER, 0, 70);
        } catch (Exception e) {
            // Exceptions during inflation or lookup are printed and swallowed, and showToast
            // carries on with whatever the fields hold.
            e.printStackTrace();
        }
    }

    private static void showToast(Context context, CharSequence cs, int duration, int type) {
        initToast(context, cs);
        // Any duration other than LENGTH_LONG, a millisecond count such as 3000 included, becomes
        // LENGTH_SHORT.
        if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        if (type == TYPE_HIDE) {
            toast_img.setVisibility(View.GONE);
        } else {
            toast_img.setBackgroundResource(R.mipmap.ic_toast_icon);
            toast_img.setVisibility(View.VISIBLE);
            // Both axes animate together over 500 ms, height from 30% and width from 50% up to
            // full size.
            ObjectAnimator scaleYCubeAnimator = ObjectAnimator.ofFloat(toast_img, "scaleY", 0.3f, 1.0f);
            ObjectAnimator scaleXCubeAnimator = ObjectAnimator.ofFloat(toast_img, "scaleX", 0.5f, 1.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleYCubeAnimator).with(scaleXCubeAnimator);
            animatorSet.setDuration(500);
            animatorSet.start();
        }
        toast.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
        // After the system show, the toast is also reported to the analytics agent.
        VdsAgent.showToast((Toast) this);
    }
}
