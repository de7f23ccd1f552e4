package com.zenberix.downloader.download;

/**
 * Why getting a video's download info failed: a code and a message.
 */
public class VideoNetExceptionBean {
    private final int code;
    private final String message;

    public VideoNetExceptionBean(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
