/*
 * Mirrors every Message column one for one and adds type, so a row can be turned back into a
 * message for the right pipeline. MessageCacheWrapper builds a row from a Message, and
 * MessageWrapper rebuilds a Message from a row. Unlike Message, it is not Parcelable and holds no
 * DAO session fields. A column added to Message must also be added here and to both wrappers, or
 * its value is lost on the way through the cache.
 */
package com.valravia.hubble.sdk.model;

/**
 * A message kept in the app process (table MESSAGE_CACHE) while the upload service is not bound.
 * type tells the pipeline: "0" ordinary, "1" performance, "2" instant.
 */
public class MessageCache {

    /**
     * Own row id in the cache table, separate from any MESSAGE row id; MessageWrapper does not
     * copy it.
     */
    private Long id;
    /**
     * The fields from mTime through mIdx hold the same values as the Message fields of the same
     * names, and the wrappers copy them unchanged.
     */
    private long mTime;
    private long mHaboTime;
    private String mEventType;
    private String mCustomParam;
    private String mAppVersion;
    private String mAppChannel;
    private String mUseerId;
    private String mUserCityId;
    private String mUserLongitude;
    private String mUserLatitude;
    private String mUserRole;
    private String mAppType;
    private String mDevicePlatform;
    private String mEnvironment;
    private int mRetry;
    private String mExtraParam;
    private long mIdx;
    /**
     * Pipeline selector. Message has no such field, so MessageWrapper drops it when rebuilding the
     * message; read it from the row first.
     */
    private String type;

    /**
     * Takes every column in order, with type last. The many String parameters can be swapped
     * without a compile error, so the order must match the fields.
     */
    public MessageCache(Long id, long mTime, long mHaboTime, String mEventType, String mCustomParam, String mAppVersion, String mAppChannel, String mUseerId, String mUserCityId, String mUserLongitude, String mUserLatitude, String mUserRole, String mAppType, String mDevicePlatform, String mEnvironment, int mRetry, String mExtraParam, long mIdx, String type) {
        this.id = id;
        this.mTime = mTime;
        this.mHaboTime = mHaboTime;
        this.mEventType = mEventType;
        this.mCustomParam = mCustomParam;
        this.mAppVersion = mAppVersion;
        this.mAppChannel = mAppChannel;
        this.mUseerId = mUseerId;
        this.mUserCityId = mUserCityId;
        this.mUserLongitude = mUserLongitude;
        this.mUserLatitude = mUserLatitude;
        this.mUserRole = mUserRole;
        this.mAppType = mAppType;
        this.mDevicePlatform = mDevicePlatform;
        this.mEnvironment = mEnvironment;
        this.mRetry = mRetry;
        this.mExtraParam = mExtraParam;
        this.mIdx = mIdx;
        this.type = type;
    }

    /**
     * Empty row for filling through the setters, as MessageCacheWrapper does. The id stays null.
     */
    public MessageCache() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMTime() {
        return mTime;
    }

    public void setMTime(long mTime) {
        this.mTime = mTime;
    }

    public long getMHaboTime() {
        return mHaboTime;
    }

    public void setMHaboTime(long mHaboTime) {
        this.mHaboTime = mHaboTime;
    }

    public String getMEventType() {
        return mEventType;
    }

    public void setMEventType(String mEventType) {
        this.mEventType = mEventType;
    }

    public String getMCustomParam() {
        return mCustomParam;
    }

    public void setMCustomParam(String mCustomParam) {
        this.mCustomParam = mCustomParam;
    }

    public String getMAppVersion() {
        return mAppVersion;
    }

    public void setMAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public String getMAppChannel() {
        return mAppChannel;
    }

    public void setMAppChannel(String mAppChannel) {
        this.mAppChannel = mAppChannel;
    }

    public String getMUseerId() {
        return mUseerId;
    }

    public void setMUseerId(String mUseerId) {
        this.mUseerId = mUseerId;
    }

    public String getMUserCityId() {
        return mUserCityId;
    }

    public void setMUserCityId(String mUserCityId) {
        this.mUserCityId = mUserCityId;
    }

    public String getMUserLongitude() {
        return mUserLongitude;
    }

    public void setMUserLongitude(String mUserLongitude) {
        this.mUserLongitude = mUserLongitude;
    }

    public String getMUserLatitude() {
        return mUserLatitude;
    }

    public void setMUserLatitude(String mUserLatitude) {
        this.mUserLatitude = mUserLatitude;
    }

    public String getMUserRole() {
        return mUserRole;
    }

    public void setMUserRole(String mUserRole) {
        this.mUserRole = mUserRole;
    }

    public String getMAppType() {
        return mAppType;
    }

    public void setMAppType(String mAppType) {
        this.mAppType = mAppType;
    }

    public String getMDevicePlatform() {
        return mDevicePlatform;
    }

    public void setMDevicePlatform(String mDevicePlatform) {
        this.mDevicePlatform = mDevicePlatform;
    }

    public String getMEnvironment() {
        return mEnvironment;
    }

    public void setMEnvironment(String mEnvironment) {
        this.mEnvironment = mEnvironment;
    }

    public int getMRetry() {
        return mRetry;
    }

    public void setMRetry(int mRetry) {
        this.mRetry = mRetry;
    }

    public String getMExtraParam() {
        return mExtraParam;
    }

    public void setMExtraParam(String mExtraParam) {
        this.mExtraParam = mExtraParam;
    }

    public long getMIdx() {
        return mIdx;
    }

    public void setMIdx(long mIdx) {
        this.mIdx = mIdx;
    }

    /**
     * Returns the type string as stored. Nothing here checks that it is one of "0", "1" or "2".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
