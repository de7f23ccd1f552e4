package com.zenberix.pbvm.models;

/**
 * What every room response signal carries.
 */
public interface IResRoomBaseModel {
    String getClassId();

    String getSenderUserId();

    String getMessageType();
}
