/*
 * Room signal basics: class id, sender user id and message type.
 */
package com.zenberix.livecore.models.imodels;

public interface IResRoomBaseModel {
    String getClassId();

    String getSenderUserId();

    String getMessageType();
}
