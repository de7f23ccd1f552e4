/*
 * Drives two repeating callbacks on the main thread while playback events say it should run:
 * onCounterUpdated every counterInterval milliseconds and onSecondUpdated every 1000 milliseconds.
 * proxyPlayEvent sets isLegal and calls start or cancel. Each handler fires the listener and
 * reschedules itself only while both start and isLegal are true.
 */
package com.zenberix.wzzbvideoplayer.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenberix.wzzbvideoplayer.event.OnCounterListener;

public class InternalTimerCounter {
    private Handler mHandler;
    private Handler handler;
    private final int MSG_CODE_COUNTER = 1;
    private final int MSG_CODE_SECOND = 2;
    private int counterInterval;
    private OnCounterListener counterListener;
    /**
     * start blocks repeated starts; isLegal is the gate set by proxyPlayEvent, and each message
     * checks it again when handled.
     */
    private boolean start, isLegal;

    public InternalTimerCounter(int internal) {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_CODE_COUNTER) {
                    // Because the flags are checked again here, a message left over after cancel
                    // neither fires nor reschedules, which ends the loop.
                    if (start && isLegal) {
                        if (counterListener != null) {
                            counterListener.onCounterUpdated();
                        }
                        nextLoop();
                    }
                }
            }
        };
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_CODE_SECOND) {
                    if (start && isLegal) {
                        if (counterListener != null) {
                            counterListener.onSecondUpdated();
                        }
                        nextSecondLoop();
                    }
                }
            }
        };

        counterInterval = internal;
    }

    public void setCounterListener(OnCounterListener counterListener) {
        this.counterListener = counterListener;
    }

    /**
     * Codes in the first group mark the state legal and start the timers; codes in the second
     * group clear it and cancel them; any other code changes nothing.
     */
    public void proxyPlayEvent(int event, Bundle bundle) {
        boolean copy = false;
        boolean cancel = false;
        switch (event) {
            case -99001:
            case -99004:
            case -99006:
                isLegal = true;
                copy = true;
                break;
            case -99005:
            case -99007:
            case -99008:
            case -99009:
            case -99016:
                isLegal = false;
                cancel = true;
                break;
            default:
                break;
        }
        if (copy) {
            start();
        }
        if (cancel) {
            cancel();
        }
    }

    private void start() {
        if (start) {
            return;
        }
        // The first ticks of both loops are sent with no delay, so the listeners fire at once;
        // removing earlier messages keeps one pending message per handler.
        start = true;
        mHandler.removeMessages(MSG_CODE_COUNTER);
        mHandler.sendEmptyMessage(MSG_CODE_COUNTER);
        handler.removeMessages(MSG_CODE_SECOND);
        handler.sendEmptyMessage(MSG_CODE_SECOND);
    }

    private void cancel() {
        start = false;
        mHandler.removeMessages(MSG_CODE_COUNTER);
        handler.removeMessages(MSG_CODE_SECOND);
    }

    private void nextLoop() {
        // counterInterval is read on every reschedule, so setCounterInterval takes effect from the
        // next tick.
        mHandler.removeMessages(MSG_CODE_COUNTER);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_COUNTER, counterInterval);
    }

    private void nextSecondLoop() {
        handler.removeMessages(MSG_CODE_SECOND);
        handler.sendEmptyMessageDelayed(MSG_CODE_SECOND, 1000);
    }

    public void setCounterInterval(int counterInterval) {
        this.counterInterval = counterInterval;
    }

}
