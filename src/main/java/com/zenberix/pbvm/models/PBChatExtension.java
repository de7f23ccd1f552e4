package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "extension" of a chat message: the sender's title and label pictures.
 */
public class PBChatExtension extends BaseDataModel {
    @SerializedName("user")
    public User user;

    public static class User extends BaseDataModel {
        @SerializedName("title")
        public String title;
        @SerializedName("title_url")
        public String titleUrl;
        @SerializedName("label_url")
        public String labelUrl;
    }
}
