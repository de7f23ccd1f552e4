/*
 * Snapshot of one iframe operation, built either from a live-room command model or from a playback
 * JSON entry, and passed as a Serializable argument to the web dialog. Both static factories fill
 * a private builder, so they are the only ways to create one. The private constructor copies the
 * builder and turns the JsonObject payload into a JSON string. getJson parses that string again on
 * every call, and setIframeUrl is the only mutator after construction.
 */
package com.valravia.weishi.iframeOption;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.model.LiveBackData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.models.LPCommendModel;

import java.io.Serializable;

public class LiveFlavourHolder implements Serializable {
    private String classId;
    private String key;
    private String data;
    private String operation;
    private boolean isCache;
    private String iframeUrl;
    private String publicParams;
    private String roomNum;
    private String subRoomNum;
    /**
     * Nullable; the playback factory always sets it to null.
     */
    private Integer groupId;
    /**
     * Holds JSON text rather than a JsonObject and is read back only through getJson.
     */
    private String json;
    private boolean isParentRoom;
    private boolean isLive;
    /**
     * Neither factory sets grade or teacherName, so they keep 0 and null.
     */
    private int grade;
    private String userNumber;
    private String teacherName;

    /**
     * Copies the command model field by field and marks the holder live. The second setParentRoom
     * call replaces the model's isParentRoom, so the isParentRoom argument is what gets stored.
     * The user number comes from AppConstants.userId at call time, not from the model.
     */
    public static LiveFlavourHolder lPCommendModelToLiveFlavourHolder(LPCommendModel lpCommendModel, boolean isParentRoom) {
        LiveFlavourHolderBuilder liveFlavourHolderBuilder = new LiveFlavourHolderBuilder();
        return liveFlavourHolderBuilder
                        .setClassId(lpCommendModel.classId)
                        .setKey(lpCommendModel.key)
                        .setData(lpCommendModel.data)
                        .setOperation(lpCommendModel.operation)
                        .setCache(lpCommendModel.isCache)
                        .setIframeUrl(lpCommendModel.iframeUrl)
                        .setPublicParams(lpCommendModel.publicParams)
                        .setRoomNum(lpCommendModel.roomNum)
                        .setSubRoomNum(lpCommendModel.subRoomNum)
                        .setGroupId(lpCommendModel.groupId)
                        .setJson(lpCommendModel.iFrameData)
                        .setParentRoom(lpCommendModel.isParentRoom)
                        .setParentRoom(isParentRoom)
                        .isLive(true)
                        .setUserNumber(AppConstants.userId)
                        .build();
    }

    /**
     * Builds a playback holder from an entry shaped {key, value:{iframeUrl?, data:{...}}}. key and
     * value.data are required: when a member is absent, get returns null and the chained call
     * throws. A missing iframeUrl becomes an empty string, and data is kept as the object's JSON
     * text.
     */
    public static LiveFlavourHolder jsonObjectToLiveFlavourHolder(JsonObject object, LiveBackData liveBackData) {
        String key = object.get("key").getAsString();
        String iframeUrl = object.get("value").getAsJsonObject().get("iframeUrl") == null ? "" : object.get("value").getAsJsonObject().get("iframeUrl").getAsString();
        String data = object.get("value").getAsJsonObject().get("data").getAsJsonObject().toString();

        // Query-string style parameters; e.g. userId 42 and roomId R1 give
        // userNumber=42&role=student&client=android&type=playback&roomNumber=R1. Without
        // playbackInfo the roomNumber pair is left off and roomNum stays null.
        StringBuffer publicParams = new StringBuffer();
        publicParams.append("userNumber=").append(AppConstants.userId).
                append("&role=").append("student").
                append("&client=").append("android").
                append("&type=").append("playback");
        String roomNumber = null;
        if (null != liveBackData && null != liveBackData.playbackInfo) {
            publicParams.append("&roomNumber=").append(liveBackData.playbackInfo.roomId);
            roomNumber = liveBackData.playbackInfo.roomId;
        }
        LiveFlavourHolderBuilder liveFlavourHolderBuilder = new LiveFlavourHolderBuilder();
        liveFlavourHolderBuilder
                .setClassId("")
                .setKey(key)
                .setData(data)
                .setOperation("")
                .setCache(false)
                .setIframeUrl(iframeUrl)
                .setPublicParams(publicParams.toString())
                .setRoomNum(roomNumber)
                .setSubRoomNum("")
                .setGroupId(null)
                .setJson(null)
                .setParentRoom(false)
                .isLive(false);
        // Unlike the live factory, the user number here is taken from playbackInfo, so it stays
        // null when there is no playback info.
        if (null != liveBackData && null != liveBackData.playbackInfo) {
            liveFlavourHolderBuilder.setUserNumber(liveBackData.playbackInfo.userNumber);
        }
        return liveFlavourHolderBuilder.build();
    }

    private LiveFlavourHolder(LiveFlavourHolderBuilder liveFlavourHolderBuilder) {
        classId = liveFlavourHolderBuilder.classId;
        key = liveFlavourHolderBuilder.key;
        data = liveFlavourHolderBuilder.data;
        operation = liveFlavourHolderBuilder.operation;
        isCache = liveFlavourHolderBuilder.isCache;
        iframeUrl = liveFlavourHolderBuilder.iframeUrl;
        publicParams = liveFlavourHolderBuilder.publicParams;
        roomNum = liveFlavourHolderBuilder.roomNum;
        subRoomNum = liveFlavourHolderBuilder.subRoomNum;
        groupId = liveFlavourHolderBuilder.groupId;
        // Gson turns the payload into text, so the Serializable holder keeps only a String in this
        // field.
        json = new Gson().toJson(liveFlavourHolderBuilder.json);
        grade = liveFlavourHolderBuilder.grade;
        userNumber = liveFlavourHolderBuilder.userNumber;
        teacherName = liveFlavourHolderBuilder.teacherName;
        isParentRoom = liveFlavourHolderBuilder.isParentRoom;
        isLive = liveFlavourHolderBuilder.isLive;
    }

    public String getClassId() {
        return classId;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    public String getOperation() {
        return operation;
    }

    public boolean isCache() {
        return isCache;
    }

    public String getIFrameUrl() {
        return iframeUrl;
    }

    public String getPublicParams() {
        return publicParams;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getSubRoomNum() {
        return subRoomNum;
    }

    public Integer getGroupId() {
        return groupId;
    }

    /**
     * Parses the stored text again on each call, so the returned object is a new copy and edits to
     * it are not kept; an array or the text null yields null.
     */
    public JsonObject getJson() {
        JsonParser parser = new JsonParser();
        // a missing json object is stored as "null", which parses to JsonNull
        JsonElement element = parser.parse(json);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public boolean isParentRoom() {
        return isParentRoom;
    }

    /**
     * The only setter; it lets a caller replace the URL after construction, which
     * LiveWebDialogFragment reads through getIFrameUrl.
     */
    public void setIframeUrl(String iframeUrl) {
        this.iframeUrl = iframeUrl;
    }

    public int getGrade() {
        return grade;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getTeacherName() {
        return teacherName;
    }

    /**
     * True for holders from the live factory and false for holders from the playback factory;
     * LiveWebDialogFragment treats false as playback.
     */
    public boolean isLive() {
        return isLive;
    }

    /**
     * Private with private setters, so only the two factories above can assemble a holder; fields
     * left unset keep Java defaults.
     */
    private static class LiveFlavourHolderBuilder {
        private String classId;
        private String key;
        private String data;
        private String operation;
        private boolean isCache;
        private String iframeUrl;
        private String publicParams;
        private String roomNum;
        private String subRoomNum;
        private Integer groupId;
        /**
         * Kept as a JsonObject here and turned into text only by the holder's constructor.
         */
        private JsonObject json;
        private int grade;
        private String userNumber;
        private String teacherName;
        private boolean isParentRoom;
        private boolean isLive;

        private LiveFlavourHolderBuilder setClassId(String classId) {
            this.classId = classId;
            return this;
        }

        private LiveFlavourHolderBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        private LiveFlavourHolderBuilder setData(String data) {
            this.data = data;
            return this;
        }

        private LiveFlavourHolderBuilder setOperation(String operation) {
            this.operation = operation;
            return this;
        }

        private LiveFlavourHolderBuilder setCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }

        private LiveFlavourHolderBuilder setIframeUrl(String iframeUrl) {
            this.iframeUrl = iframeUrl;
            return this;
        }

        private LiveFlavourHolderBuilder setPublicParams(String publicParams) {
            this.publicParams = publicParams;
            return this;
        }

        private LiveFlavourHolderBuilder setRoomNum(String roomNum) {
            this.roomNum = roomNum;
            return this;
        }

        private LiveFlavourHolderBuilder setSubRoomNum(String subRoomNum) {
            this.subRoomNum = subRoomNum;
            return this;
        }

        private LiveFlavourHolderBuilder setGroupId(Integer groupId) {
            this.groupId = groupId;
            return this;
        }

        private LiveFlavourHolderBuilder setJson(JsonObject json) {
            this.json = json;
            return this;
        }

        private LiveFlavourHolderBuilder setUserNumber(String userNumber) {
            this.userNumber = userNumber;
            return this;
        }

        private LiveFlavourHolderBuilder setParentRoom(boolean parentRoom) {
            isParentRoom = parentRoom;
            return this;
        }

        private LiveFlavourHolderBuilder isLive(boolean live) {
            isLive = live;
            return this;
        }

        private LiveFlavourHolder build() {
            return new LiveFlavourHolder(this);
        }
    }

}
