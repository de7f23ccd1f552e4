/*
 * Room event for a user leaving. Its toString uses the inherited userId and timestamp.
 */
package com.zenberix.livecore.models.roomresponse;

public class LPResRoomUserOutModel extends LPResRoomModel {

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Here the id comes from the inherited field, not from a nested user object as in the join
        // event.
        stringBuilder.append("[UserOut:[").append("userID:").append(userId).append(", ").append("tm:").append(timestamp).append("]]");
        return stringBuilder.toString();
    }

}
