/*
 * Links one task to a session and to its listener. Outgoing data goes through the shared
 * ISessionInternal. Session events that reach this class are passed on to the ITaskListener, and
 * each one is skipped when there is no listener. Text messages are also handed to the
 * ITaskBusiness, which parses a CommonMessage header and returns it to the caller.
 */
package com.callaria.network.task;

import com.callaria.network.helpers.ConnectionError;
import com.callaria.network.session.ISessionInternal;
import com.callaria.network.session.SessionState;

import java.nio.ByteBuffer;

/**
 * @introduction：单个任务的实现类
 */
public class TaskImpl implements ITask {

    private ITaskListener mTaskListener;
    private ISessionInternal mSession;
    private String mTag;
    private ITaskBusiness mTaskBusiness;

    public TaskImpl(ITaskBusiness taskBusiness, ITaskListener taskListener, ISessionInternal session, String tag) {
        mTaskBusiness = taskBusiness;
        mTaskListener = taskListener;
        mSession = session;
        mTag = tag;
    }

    @Override
    public void send(String data) {
        if (mSession != null) {
            // Text sends pass this task along so the session can tie the data to it. If there is
            // no session, the listener is told through a send failure instead.
            mSession.send(this, data);
        } else {
            sendMessageFailure(data, "session is null");
        }
    }

    @Override
    public void send(ByteBuffer data) {
        if (mSession != null) {
            // Binary sends do not pass the task. With no session the data is dropped, and no
            // failure callback is made.
            mSession.send(data);
        }
    }

    @Override
    public void cancel() {
        if (mSession != null) {
            mSession.cancel(this);
        }
    }

    public void onSuccess(Boolean reConnect) {
        if (mTaskListener != null) {
            mTaskListener.onSuccess(reConnect);
        }
    }

    public void onError(ConnectionError error) {
        if (mTaskListener != null) {
            mTaskListener.onError(error);
        }
    }

    public void onClose() {
        if (mTaskListener != null) {
            mTaskListener.onClose();
        }
    }

    /**
     * Passes the text to the listener first, then returns the header built by the business parser.
     * With no listener it returns null, and the parser is never called.
     */
    public CommonMessage onMessage(String data) {
        if (mTaskListener != null) {
            mTaskListener.onMessage(data);
            // 逻辑分发 将消息解析成具体的对象
            return mTaskBusiness.getMessageHeader(data);
        }else{
            return null;
        }
    }

    void onMessage(ByteBuffer data) {
        if (mTaskListener != null) {
            mTaskListener.onMessage(data);
        }
    }

    public void onSessionStateChanged(SessionState state) {
        if (mTaskListener != null) {
            mTaskListener.onStateChanged(state);
        }
    }

    public String getTag() {
        return mTag;
    }

    public void sendMessageFailure(String data, String message) {
        if (mTaskListener != null) {
            mTaskListener.onSendMessageFailure(data, message);
        }
    }

}
