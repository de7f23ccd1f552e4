/*
 * Hooks HubbleClient calls to convert, store, load, pick and delete messages.
 */
package com.valravia.hubble.sdk;

import android.content.Context;

import java.util.List;

public interface IMessageHandler<T, O> {
    T transformMessage(O object);

    void delete(List<T> messages);

    void delete(T message);

    void recycle();

    void addMessage2DB(T message);

    /**
     * 自定义上报策略
     */
    List<T> getEnableUploadMessages(Strategy strategy, List<T> poolMessages);

    List<T> getMessages();

    void init(Context context);
}
