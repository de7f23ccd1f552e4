package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "extension" of a chat message: the sender's title, label pictures, hit streak and role.
 */
public class LPChatExtension extends LPDataModel {
    @SerializedName("is_continue_student")
    public int isContinueStudent;
    @SerializedName("user")
    public User user;

    public static class User extends LPDataModel {
        @SerializedName("title")
        public String title;
        @SerializedName("title_url")
        public String titleUrl;
        @SerializedName("label_url")
        public String labelUrl;
        @SerializedName("successive_hit_times")
        public int successiveHitTimes;
        @SerializedName("user_role")
        public int userRole;
    }
}
