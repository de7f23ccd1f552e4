package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The current user's state signal (e.g. being forbidden to chat for a time, in seconds).
 */
public class LPResRoomUserStateModel extends LPResRoomModel {
    @SerializedName("user_state")
    public UserState userState;

    public static class UserState {
        @SerializedName("forbid_send_message")
        public ForbidSendMessage forbidSendMessage;
    }

    public static class ForbidSendMessage {
        @SerializedName("duration")
        public long duration;
    }
}
