/*
 * Session operations taking TaskImpl: send text for a task, send binary data, and remove a task.
 */
package com.callaria.network.session;

import com.callaria.network.task.TaskImpl;

import java.nio.ByteBuffer;

public interface ISessionInternal {
    public void send(ByteBuffer bytes);

    public void send(TaskImpl task, String msg);

    public void cancel(TaskImpl task);
}
