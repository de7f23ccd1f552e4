package com.zenberix.log;

/**
 * Answer of the log file upload.
 */
public class LogUploadModel {
    public String url;
}
