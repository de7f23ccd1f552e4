/*
 * Holds one signal's raw JSON text, offset timestamp and message type, and has no setters.
 * Subclasses add parsed fields that are set after construction.
 */
package com.zenberix.sae.signal;

/**
 * 信令文件中单条信令所表示的对象
 */
public class Signal {

    /**
     * 原始的JSON信令文本
     */
    private String signalText;

    /**
     * The -1 initializer is always replaced by the constructor argument.
     */
    private int offsetTimeStamp = -1;

    /**
     * 信令中的message_type字段
     */
    private String messageType;

    public Signal(String signalText, int offsetTimeStamp, String messageType) {
        this.signalText = signalText;
        this.offsetTimeStamp = offsetTimeStamp;
        this.messageType = messageType;
    }

    public String getSignalText() {
        return signalText;
    }

    public int getOffsetTimeStamp() {
        return offsetTimeStamp;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * Returns the raw JSON, so printing or concatenating a signal yields the original message
     * text.
     */
    @Override
    public String toString() {
        return signalText;
    }
}
