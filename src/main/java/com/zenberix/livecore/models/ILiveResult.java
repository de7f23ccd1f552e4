package com.zenberix.livecore.models;

import com.google.gson.JsonElement;

/**
 * Envelope of the interactive (ILive) web server's answers: code 0 is success, any other code
 * comes with error_info; data holds the payload.
 */
public class ILiveResult {
    public long code;
    public String error_info;
    public JsonElement data;
}
