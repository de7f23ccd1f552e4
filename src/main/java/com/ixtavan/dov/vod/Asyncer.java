/*
 * Routes player and host-lookup commands onto two Android handlers. One runs on the
 * caller-supplied HandlerThread and the other on the main looper, and both call back into
 * handleMessage here. Each message code maps to a single VodVideo or VodSource method, which
 * receives the whole Message so it can read obj. postOption queues on the worker thread.
 * sendOption sends empty delayed messages and puts only the host-parse timeout on the main thread.
 * clearOption cancels pending messages by code or all at once.
 */
package com.ixtavan.dov.vod;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class Asyncer implements Handler.Callback {

    /**
     * CHILD, MAIN and BOTH choose which handler or handlers clearOption acts on.
     */
    public static final int CHILD = 0;
    public static final int MAIN = 1;
    public static final int BOTH = 2;
    protected static final int PARSED_HOST = 10;
    protected static final int PARSE_HOST = 1;
    /**
     * The error and timeout codes are negative so they cannot clash with the command codes 0 to
     * 12. None of the codes is -1, which clearOption treats as meaning every message.
     */
    protected static final int PARSE_HOST_ERROR = -3;
    protected static final int PARSE_HOST_TIMEOUT = -2;
    protected static final int CREATE_PLAYER = 0;
    protected static final int PREPARE_PLAYER = 2;
    protected static final int START_PLAYER = 3;
    protected static final int PAUSE_PLAYER = 4;
    protected static final int RESUME_PLAYER = 5;
    protected static final int RESET_PLAYER = 6;
    protected static final int STOP_PLAYER = 7;
    protected static final int SET_SURFACE = 8;
    protected static final int SET_DISPLAY = 9;
    protected static final int SET_DATASOURCE = 11;
    protected static final int RELEASE_PLAYER = 12;
    private Handler mChildHandler;
    private Handler mMainHandler;
    private VodVideo mVodVideo;

    /**
     * The HandlerThread must already be started; otherwise getLooper returns no looper to build
     * the worker handler on.
     */
    Asyncer(VodVideo vodVideo, HandlerThread handlerThread) {
        mVodVideo = vodVideo;
        mMainHandler =  new Handler(Looper.getMainLooper(), this);
        mChildHandler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both handlers share this switch, so each method runs on the thread its message was sent
        // to. For example, PARSE_HOST_TIMEOUT from sendOption runs on the main thread, while
        // postOption messages run on the worker.
        switch(msg.what) {
            case PARSE_HOST:
                mVodVideo.mVodSource.parseHost(msg);
                break;
            case SET_DATASOURCE:
                mVodVideo.setDataSource(msg);
                break;
            case PREPARE_PLAYER:
                mVodVideo.preparePlayer(msg);
                break;
            case CREATE_PLAYER:
                mVodVideo.createPlayer(msg);
                break;
            case PARSED_HOST:
                mVodVideo.parsedHost(msg);
                break;
            case PARSE_HOST_TIMEOUT:
                mVodVideo.mVodSource.parseTimeout(msg);
                break;
            case PARSE_HOST_ERROR:
                mVodVideo.parseHostError(msg);
                break;
            case START_PLAYER:
                mVodVideo.startPlayer(msg);
                break;
            case SET_SURFACE:
                mVodVideo.surfacePlayer(msg);
                break;
            case SET_DISPLAY:
                mVodVideo.displayPlayer(msg);
                break;
            case PAUSE_PLAYER:
                mVodVideo.pausePlayer(msg);
                break;
            case RESUME_PLAYER:
                mVodVideo.resumePlayer(msg);
                break;
            case STOP_PLAYER:
                mVodVideo.stopPlayer(msg);
                break;
            case RESET_PLAYER:
                mVodVideo.resetPlayer(msg);
                break;
            case RELEASE_PLAYER:
                mVodVideo.releasePlayer(msg);
                break;
        }
        // Returning false lets Handler fall back to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    protected void postOption(int what, Object obj) {
        Message message = mChildHandler.obtainMessage(what, obj);
        mChildHandler.sendMessage(message);
    }

    /**
     * delay is given in milliseconds.
     */
    protected void postOption(int what, Object obj, int delay) {
        Message message = mChildHandler.obtainMessage(what, obj);
        mChildHandler.sendMessageDelayed(message, delay);
    }

    protected void postOption(int what) {
        postOption(what, null);
    }

    protected void sendOption(int what, Object object, int delay) {
        if (what == PARSE_HOST_TIMEOUT) {
            // Only the what code is sent; the object argument is not attached, so the receiving
            // method sees a null obj.
            mMainHandler.obtainMessage(what);
            mMainHandler.sendEmptyMessageDelayed(what, delay);
        } else {
            mChildHandler.obtainMessage(what);
            mChildHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    protected void clearOption(int who, int what) {
        // A what of -1 removes every pending message and runnable from the chosen handlers.
        if (what == -1) {
            if (who == CHILD || who == BOTH) {
                mChildHandler.removeCallbacksAndMessages(null);
            }
            if (who == MAIN || who == BOTH) {
                mMainHandler.removeCallbacksAndMessages(null);
            }
            return;
        }
        // For a single code, BOTH is not treated as both handlers: any who other than CHILD, BOTH
        // included, clears only the main handler.
        if (who == CHILD) {
            mChildHandler.removeMessages(what);
        } else {
            mMainHandler.removeMessages(what);
        }
    }

}
