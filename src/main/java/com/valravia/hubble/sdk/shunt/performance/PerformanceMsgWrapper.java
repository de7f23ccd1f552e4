/*
 * Builds a PerformanceMsg from the SDK's Message model by copying each field through its setter,
 * so PMessageHandler.transformMessage can store a raw message in the performance table. The id is
 * not copied and stays null.
 */
package com.valravia.hubble.sdk.shunt.performance;

import com.valravia.hubble.sdk.model.Message;

public class PerformanceMsgWrapper extends PerformanceMsg {

    public PerformanceMsgWrapper(Message msg) {
        super();

        setAppChannel(msg.getMAppChannel());
        setAppVersion(msg.getMAppVersion());
        setAppType(msg.getMAppType());
        setCustomParam(msg.getMCustomParam());
        setDevicePlatform(msg.getMDevicePlatform());
        setEnvironment(msg.getMEnvironment());
        setEventType(msg.getMEventType());
        setExtraParam(msg.getMExtraParam());
        // getMHaboTime supplies hubbleTime, which aesString sends as habo_time.
        setHubbleTime(msg.getMHaboTime());
        setRetry(msg.getMRetry());
        setTime(msg.getMTime());
        setUserCityId(msg.getMUserCityId());
        setUserId(msg.getMUseerId());
        setUserLatitude(msg.getMUserLatitude());
        setUserLongitude(msg.getMUserLongitude());
        setUserRole(msg.getMUserRole());
        setIdx(msg.getMIdx());
    }
}
