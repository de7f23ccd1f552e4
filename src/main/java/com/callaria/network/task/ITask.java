/*
 * Contract for sending text or binary data through a task and for cancelling it.
 */
package com.callaria.network.task;

import java.nio.ByteBuffer;

/**
 * @introduction：task interface
 */
public interface ITask {

    void send(String data);

    void send(ByteBuffer data);

    void cancel();
}
