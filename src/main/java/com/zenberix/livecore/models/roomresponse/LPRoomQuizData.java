/*
 * Quiz payload tied to a user number and key, with untyped quiz data.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPRoomQuizData {

    @SerializedName("user_number")
    public String userNumber;

    public String key;

    @SerializedName("quiz_data")
    public Object quizData;

}
