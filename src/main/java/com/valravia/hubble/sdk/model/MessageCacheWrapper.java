/*
 * Copies every Message field except the row id and the DAO session into a new cache row, then tags
 * the row with its pipeline type, so a Message can be held in MESSAGE_CACHE.
 */
package com.valravia.hubble.sdk.model;

/**
 * A cache row made from a message and its pipeline type. The row id stays null until insert.
 */
public class MessageCacheWrapper extends MessageCache {

    /**
     * Copies field by field through the setters. A null message throws NullPointerException at the
     * first getter. A field added to Message but not copied here is silently dropped.
     */
    public MessageCacheWrapper(Message message, String type) {
        super();
        setMTime(message.getMTime());
        setMHaboTime(message.getMHaboTime());
        setMEventType(message.getMEventType());
        setMCustomParam(message.getMCustomParam());
        setMAppVersion(message.getMAppVersion());
        setMAppChannel(message.getMAppChannel());
        setMUseerId(message.getMUseerId());
        setMUserCityId(message.getMUserCityId());
        setMUserLongitude(message.getMUserLongitude());
        setMUserLatitude(message.getMUserLatitude());
        setMUserRole(message.getMUserRole());
        setMAppType(message.getMAppType());
        setMDevicePlatform(message.getMDevicePlatform());
        setMEnvironment(message.getMEnvironment());
        setMRetry(message.getMRetry());
        setMExtraParam(message.getMExtraParam());
        setMIdx(message.getMIdx());
        setType(type);
    }
}
