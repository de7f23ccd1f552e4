/*
 * Shows short custom toasts built from the toast_all layout. Calls from another thread are moved
 * to the main thread, and an Activity is swapped for its application context. Each public
 * showToast overload goes through showCommonToastWG and then show, which checks the global
 * showAble switch, inflates the view, applies gravity and offsets, and shows the toast. On API
 * levels 24 and 25, the toast's internal handler is wrapped using fields that the static block
 * looks up once by reflection, so a WindowManager.BadTokenException thrown while the toast handles
 * its messages is swallowed.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.reflect.Field;

public class UIToastUtil {
    /**
     * 反射字段
     * Toast对象中的TN对象
     */
    private static Field sField_mTN;

    /**
     * 反射字段
     * TN对象中的Handler对象
     */
    private static Field sField_mHandler;

    static {
        // Looks up the private TN field and its Handler field once; if the lookup throws, the
        // trace is printed and the fields stay null.
        try {
            sField_mTN = Toast.class.getDeclaredField("mTN");
            sField_mTN.setAccessible(true);
            // The handler field is looked up on the declared type of mTN, not on whatever runtime
            // subclass the toast actually holds.
            sField_mHandler = sField_mTN.getType().getDeclaredField("mHandler");
            sField_mHandler.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String Tag = UIToastUtil.class.getSimpleName();
    /**
     * Global switch read by show; while it is false, every toast request is dropped without
     * output, from any thread.
     */
    private static boolean showAble = true;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static void showCommonToastWG(final Context context, final String msg, final int gravity, final int xOffset, final int yOffset) {
        // Compares thread ids so a toast requested off the main thread is posted to the main
        // looper instead of being built on the calling thread.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(getApplicationContext(context), msg, gravity, xOffset, yOffset);
                }
            });
        } else {
            show(getApplicationContext(context), msg, gravity, xOffset, yOffset);
        }
    }

    /**
     * An Activity is replaced by its application context, so the posted runnable and the toast
     * refer to the application rather than the Activity.
     */
    private static Context getApplicationContext(Context context) {
        return context instanceof Activity ? context.getApplicationContext() : context;
    }

    public static void showToast(Context context, int resID) {
        if (context != null) {
            // The string is resolved before any thread switch; a null context is ignored here,
            // whereas the String overloads pass null on and show logs an error for it.
            showCommonToastWG(context, context.getString(resID), Gravity.CENTER, 0, 0);
        }
    }
    public static void showToast(Context context, String msg, int gravity, int widthOffset, int lengthOffset) {
        showCommonToastWG(context, msg, gravity, widthOffset, lengthOffset);
    }
    public static void showToast(Context context, String msg, int gravity) {
        showCommonToastWG(context, msg, gravity, 0, 0);
    }
    public static void showToast(Context context, String msg, int length, int gravity) {
        showCommonToastWG(context, msg, gravity, 0, 0);
    }

    public static void showToast(Context context, String msg) {
        showCommonToastWG(context, msg, Gravity.CENTER, 0, 0);
    }

    private static void show(Context context, String msg, int gravity, int widthOffset, int lengthOffset) {
        if (!showAble) {
            return;
        }
        if (context != null) {
            Toast toast = new Toast(context);
            // Must run before toast.show(), because the wrapper has to be in place before the
            // toast posts its messages to that handler.
            hook(toast);
            View contentView = LayoutInflater.from(context).inflate(R.layout.toast_all, null);
            TextView textView = (TextView) contentView.findViewById(R.id.toast_textview);
            textView.setText(msg);
            toast.setView(contentView);
            toast.setGravity(gravity, widthOffset, lengthOffset);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        } else {
            Log.e(Tag, "context must not be null");
        }
    }

    public static void setShowAble(boolean showAble) {
        UIToastUtil.showAble = showAble;
    }

    /**
     * 反射修复崩溃
     * 只解决异常问题的方案
     *
     * @param toast toast对象
     */
    private static void hook(Toast toast) {
        // Only API 24 up to, but not including, 26 gets the wrapper; every other level keeps the
        // stock handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Object tn = sField_mTN.get(toast);
                Handler preHandler = (Handler) sField_mHandler.get(tn);
                // Swaps in a wrapper that delegates to the original handler.
                sField_mHandler.set(tn, new SafeToastHandler(preHandler));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private static class SafeToastHandler extends Handler {
        private Handler mImp;

        SafeToastHandler(Handler impl) {
            mImp = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The wrapper is created on the calling thread's looper, which is the main looper
                // because show only runs there. It forwards each message to the original handler
                // and discards BadTokenException, while any other exception still propagates.
                mImp.handleMessage(msg);
            } catch (WindowManager.BadTokenException ignore) {
            }
        }
    }
}
