package com.valravia.hubble.sdk.model;

/**
 * A message rebuilt from a cache row. It gets no id: the upload process stores it as a new row.
 */
public class MessageWrapper extends Message {

    public MessageWrapper(MessageCache cache) {
        super();
        setMTime(cache.getMTime());
        setMHaboTime(cache.getMHaboTime());
        setMEventType(cache.getMEventType());
        setMCustomParam(cache.getMCustomParam());
        setMAppVersion(cache.getMAppVersion());
        setMAppChannel(cache.getMAppChannel());
        setMUseerId(cache.getMUseerId());
        setMUserCityId(cache.getMUserCityId());
        setMUserLongitude(cache.getMUserLongitude());
        setMUserLatitude(cache.getMUserLatitude());
        setMUserRole(cache.getMUserRole());
        setMAppType(cache.getMAppType());
        setMDevicePlatform(cache.getMDevicePlatform());
        setMEnvironment(cache.getMEnvironment());
        setMRetry(cache.getMRetry());
        setMExtraParam(cache.getMExtraParam());
        setMIdx(cache.getMIdx());
    }
}
