/*
 * Builds toasts from one custom layout, centered on screen, with the message placed in the
 * layout's text view.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 吐司工具类
 */

public class ToastUtil {
    /**
     * Returns the toast without showing it, so the caller decides when to call show.
     */
    public static Toast makeCustomToast(Context context, String message, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        TextView tv= (TextView) view.findViewById(R.id.layout_custom_toast_txt);
        tv.setText(message);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, 0);
        return toast;
    }

    public static void makeNetWorkErrorToast(Context context, long code, String msg, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        TextView tv= (TextView) view.findViewById(R.id.layout_custom_toast_txt);
        // Shows text such as "code:404 msg: Not Found", and displays the toast at once instead of
        // returning it.
        tv.setText("code:" + String.valueOf(code) + " msg: " + msg);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.show();
        // The shown toast is also passed to VdsAgent.
        VdsAgent.showToast(toast);
    }
}
