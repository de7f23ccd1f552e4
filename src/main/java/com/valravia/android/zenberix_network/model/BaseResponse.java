package com.valravia.android.zenberix_network.model;

/**
 * What a converter makes of a response: the server's code and message and the payload (a
 * JsonElement for JSON answers, a File for downloads, the text for plain answers).
 */
public class BaseResponse {
    public long code;
    public String msg;
    public Object data;
}
