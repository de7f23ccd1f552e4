/*
 * Room event for a user joining. It exposes the joined user and an override flag through
 * IUserInModel.
 */
package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;

public class LPResRoomUserInModel extends LPResRoomModel implements IUserInModel {

    public LPResRoomUserModel user;

    public boolean override;

    @Override
    public IUserModel getUser() {
        return user;
    }

    @Override
    public boolean isOverride() {
        return override;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The user must be non-null, or this throws. For user 7 at timestamp 100, the output is
        // "[UserIn[userID:7, tm:100]]".
        stringBuilder.append("[UserIn[").append("userID:").append(user.userId).append(", ").append("tm:").append(timestamp).append("]]");
        return stringBuilder.toString();
    }
}
