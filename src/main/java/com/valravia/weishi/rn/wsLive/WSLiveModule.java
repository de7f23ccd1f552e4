/*
 * Opens live rooms and playback replays from React Native. toLive copies tokens into AppConstants,
 * builds a student user model and hands the room id, play type and options to LiveUtil.entryRoom.
 * The static isExitRoom flag is cleared just before entry and set back only through setExitRoom,
 * so toLive ignores requests while a room is open. toReply passes the parsed JSON, with an
 * optional user name and course id, to PlaybackUtil.entryRoom. Once parsing yields an object, both
 * methods show any exception's message as a toast and resolve their promise with an empty string.
 */
package com.valravia.weishi.rn.wsLive;

import android.widget.Toast;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.room.live.LiveUtil;
import com.valravia.weishi.room.playback.PlaybackUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.context.LPConstants;

/**
 * React Native bridge that opens live rooms and playback. Only one live room entry is allowed,
 * from here or from the legacy list screen, until setExitRoom(true) is called.
 */
public class WSLiveModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    //是否已退出房间，退出房间前不许重新进入
    private static boolean isExitRoom = true;

    /**
     * Call with true when the live room closes. Otherwise toLive and the legacy list screen
     * ignore every later request.
     */
    public static void setExitRoom(boolean exitRoom) {
        isExitRoom = exitRoom;
    }

    public static boolean isExitRoom() {
        return isExitRoom;
    }

    public WSLiveModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "WSLiveModule";
    }


    @ReactMethod
    public void toLive(String params, Promise promise){
        JsonObject json = parseJson(params);
        // A null parse result skips everything, including resolving the promise.
        if(json == null){
            return;
        }
        try {
            // While a room is open the flag is false: nothing below runs, yet the promise still
            // resolves with an empty string.
            if(isExitRoom) {
                String token = null;
                // token stays null when absent and is passed as null to entryRoom; when present it
                // is also stored through initToken.
                if(json.get("token") != null){
                    token = json.get("token").getAsString();
                    AppConstants.initToken(token);
                }
                if(json.get("accessToken") != null){
                    AppConstants.initAccessToken(json.get("accessToken").getAsString());
                }
                // room_id and user are required: a missing key throws here and its message is
                // toasted before isExitRoom changes.
                long roomID = json.get("room_id").getAsLong();
                JsonObject userJson = json.get("user").getAsJsonObject();
                // JS gets -1 passed through when it sends no playType.
                int playType = -1;
                if(json.get("playType") != null) {
                    playType = json.get("playType").getAsInt();
                }
                if(json.get("courseId") != null) {
                    // courseId is only read, so a value that cannot be read as a string still
                    // throws and stops entry.
                    json.get("courseId").getAsString();
                }
                boolean canSendImage = false;
                if(json.get("canSendImage") != null) {
                    canSendImage = json.get("canSendImage").getAsBoolean();
                }
                String partnerId = null;
                if(json.get("partnerId") != null) {
                    partnerId = json.get("partnerId").getAsString();
                }
                // Cleared before entryRoom is called, so a second toLive that arrives while the
                // room is opening is already ignored.
                isExitRoom = false;
                // createUserModel yields null when user_name, user_avatar or user_number is
                // missing, and that null is passed on to entryRoom.
                LiveSDKWithUI.LiveRoomUserModel user = createUserModel(userJson);
                LiveUtil.entryRoom(getCurrentActivity(), playType, roomID, token, partnerId, canSendImage, user);
            }
        } catch (Exception e) {
            Toast.makeText(getCurrentActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        promise.resolve("");
    }



    private LiveSDKWithUI.LiveRoomUserModel createUserModel(JsonObject user){
        try {
            String name = user.get("user_name").getAsString();
            String avatar = user.get("user_avatar").getAsString();
            String number = user.get("user_number").getAsString();
            // Every user entering from here has the Student type.
            return new LiveSDKWithUI.LiveRoomUserModel(name, avatar, number, LPConstants.LPUserType.Student);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @ReactMethod
    public void toReply(String params, Promise promise){
        JsonObject json = parseJson(params);
        try {
            String userId = null;
            String courseId = null;
            // Each optional field is read only when present and not JSON null, so absent values
            // reach PlaybackUtil as null; userName fills the userId argument.
            if(json!=null && json.get("userName")!=null &&!json.get("userName").isJsonNull()) {
                userId = json.get("userName").getAsString();
            }
            if(json!=null && json.get("courseId")!=null && !json.get("courseId").isJsonNull()) {
                courseId = json.get("courseId").getAsString();
            }
            if(json != null && json.get("accessToken") != null && !json.get("accessToken").isJsonNull()){
                AppConstants.initAccessToken(json.get("accessToken").getAsString());
            }
            // json may itself be null here and is passed on unchanged.
            PlaybackUtil.entryRoom(getCurrentActivity(), json, userId, courseId);
        } catch (Exception e) {
            Toast.makeText(getCurrentActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        promise.resolve("");
    }

    private JsonObject parseJson(String params){
        // A parse error or a value that is not an object throws rather than returning null.
        JsonElement jsonElement = new JsonParser().parse(params);
        if(jsonElement != null){
            return jsonElement.getAsJsonObject();
        } else {
            return null;
        }
    }



}
