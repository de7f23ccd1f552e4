/*
 * Handler that delivers every message it receives to an OnTransferListener, on the thread of the
 * looper it was built with.
 */
package com.ixtavan.dov.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerMsg extends Handler {
    private HandlerMsg(OnTransferListener onplayinfoListener,Looper looper) {
        super(looper);
        mOnTransferListener = onplayinfoListener;
    }

    /**
     * Prefers the main looper and falls back to the calling thread's looper. It returns null when
     * neither exists, so callers must check the result.
     */
    public static HandlerMsg create(OnTransferListener onReportInfoListener) {
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
           return new HandlerMsg(onReportInfoListener, looper);
        }
        looper = Looper.myLooper();
        if (looper != null) {
            return new HandlerMsg(onReportInfoListener,looper);
        }
       return null;
    }

    @Override
    public void handleMessage(Message msg) {
        // With a null listener, messages are dropped silently.
        if (mOnTransferListener != null) {
            mOnTransferListener.onEvent(msg);
        }
    }

    OnTransferListener mOnTransferListener;
    interface OnTransferListener {
        void onEvent(Message msg);
    }
}
