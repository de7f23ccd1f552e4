/*
 * Copies every field of a Message onto a new InstantMessage through its setters, so a stored or
 * queued Message can be passed on as the instant-message type.
 */
package com.valravia.hubble.sdk.instant;

import com.valravia.hubble.sdk.model.Message;

public class InstantMessageWrapper extends InstantMessage {
    /**
     * Each getter's value is passed through unchanged, and the getters are called directly on the
     * argument, so message must be non-null.
     */
    public InstantMessageWrapper(Message message) {
        setAppChannel(message.getMAppChannel());
        setAppVersion(message.getMAppVersion());
        setAppType(message.getMAppType());
        setCustomParam(message.getMCustomParam());
        setDevicePlatform(message.getMDevicePlatform());
        setEnvironment(message.getMEnvironment());
        setEventType(message.getMEventType());
        setExtraParam(message.getMExtraParam());
        setHubbleTime(message.getMHaboTime());
        setRetry(message.getMRetry());
        setTime(message.getMTime());
        setUserCityId(message.getMUserCityId());
        setUserId(message.getMUseerId());
        setUserLatitude(message.getMUserLatitude());
        setUserLongitude(message.getMUserLongitude());
        setUserRole(message.getMUserRole());
        setIdx(message.getMIdx());
    }
}
