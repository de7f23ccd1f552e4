package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The mutes in force when this user joins: of this user, of all students and of all during a
 * quiz.
 */
public class LPResMuteCacheModel extends LPResRoomModel {

    @SerializedName("self")
    public boolean self;

    @SerializedName("all")
    public boolean all;

    @SerializedName("quiz_all")
    public boolean quizAll;
}
