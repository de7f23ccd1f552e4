/*
 * Per-task callbacks that add text and binary message delivery and send-failure reports to the
 * session listener's events.
 */
package com.callaria.network.task;

import com.callaria.network.session.ISessionListener;

import java.nio.ByteBuffer;

/**
 * @introduction：对单个任务监测的接口
 */
public interface ITaskListener extends ISessionListener {

    void onMessage(String message);

    void onMessage(ByteBuffer data);

    void onSendMessageFailure(String data, String reason);
}
