/*
 * Puts the client's work onto one Looper, with each post method queuing a Message whose what code
 * handleMessage maps to one IHandlerCallback method. The upload code acts as a repeating timer:
 * each run forces an upload and schedules the next after mInterval milliseconds. Once the callback
 * is unregistered, any message still delivered is dropped.
 */
package com.valravia.hubble.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HubbleHandler<O> extends Handler {
    private static final int MESSAGE_WHAT_ADD_MESSAGE = 16;
    private static final int MESSAGE_WHAT_SEND_DB_MESSAGE = 17;
    private static final int MESSAGE_WHAT_UPLOAD_MESSAGE = 21;

    private IHandlerCallback<O> mCallback;

    /**
     * In milliseconds: 5 × 60 × 1000 = 300000, or five minutes.
     */
    private int mInterval = 5 * 60 * 1000;

    public HubbleHandler(Looper looper) {
        super(looper);
    }

    public void registerHandlerCallback(IHandlerCallback<O> callback) {
        mCallback = callback;
    }

    public void unregisterHandlerCallback() {
        mCallback = null;
        removeCallbacksAndMessages(null);//清空所有消息
    }

    public void postAddMessage(O object) {//添加追踪数据
        Message msg = this.obtainMessage();
        msg.what = MESSAGE_WHAT_ADD_MESSAGE;
        msg.obj = object;
        sendMessage(msg);
    }

    public void postSendDbMessage() {//上报 DB 保存的信息
        sendEmptyMessage(MESSAGE_WHAT_SEND_DB_MESSAGE);
    }

    public void startUploadMessageTimeTask() {
        sendEmptyMessage(MESSAGE_WHAT_UPLOAD_MESSAGE);
    }

    public void stopUploadMessageTimeTask() {
        removeMessages(MESSAGE_WHAT_UPLOAD_MESSAGE);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (mCallback == null) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_WHAT_ADD_MESSAGE:
                // 收到消息，开始尝试上报
                Object obj = msg.obj == null ? null : msg.obj;
                // Unchecked cast; a null payload passes through and means "try to send only".
                mCallback.onSendMessage((O) obj);
                break;
            case MESSAGE_WHAT_SEND_DB_MESSAGE:
                // 收到消息，开始尝试上报本地保存的数据
                mCallback.onSendMessageByDatabase();
                break;
            case MESSAGE_WHAT_UPLOAD_MESSAGE:
                // 收到消息，开始尝试强行上报
                mCallback.uploadMessage(true);
                // Rescheduled after each forced upload; stopUploadMessageTimeTask removes this
                // pending message to end the chain.
                sendEmptyMessageDelayed(MESSAGE_WHAT_UPLOAD_MESSAGE, mInterval);
                break;
            default:
                break;
        }
    }

    public void setInterval(final int interval) {
        mInterval = interval;
        // Removing first keeps one timer chain running, and the new interval applies after the
        // immediate upload.
        stopUploadMessageTimeTask();
        startUploadMessageTimeTask();
    }

    public interface IHandlerCallback<O> {
        void uploadMessage(boolean isForce);

        void onSendMessage(O message);

        void onSendMessageByDatabase();
    }
}
