/*
 * Pairs a video definition with a Gson JsonObject of extra attributes. Both are fixed at
 * construction, and the getters return the held references.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.JsonObject;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

/**
 * 视频流清晰度信息
 */

public class VideoDefinitionWithExtraInfo {
    private VideoDefinition videoDefinition;
    /**
     * Returned by getExtra as the same object, so changes made through it are visible to every
     * holder.
     */
    private JsonObject extra;

    public VideoDefinitionWithExtraInfo(VideoDefinition videoDefinition, JsonObject extra) {
        this.videoDefinition = videoDefinition;
        this.extra = extra;
    }

    public VideoDefinition getVideoDefinition() {
        return this.videoDefinition;
    }

    public JsonObject getExtra() {
        return this.extra;
    }
}
