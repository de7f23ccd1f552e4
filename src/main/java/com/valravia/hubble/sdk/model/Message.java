/*
 * Carries one event as flat fields. The full constructor and the plain getters and setters map one
 * to one onto the stored columns, while setParam, setExtraParam and setAppInfo turn maps and an
 * AppInfo into the stored strings. writeToParcel and the Parcel constructor must handle fields in
 * the same order, because a Parcel is read back by position. Identity rests only on the nullable
 * row id, so equals and hashCode both change once an id is set.
 */
package com.valravia.hubble.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;
import com.valravia.hubble.sdk.utils.GsonUtil;

import java.util.HashMap;

/**
 * One analytics event of the batch pipeline. It is stored in the MESSAGE table until a batch
 * upload containing it succeeds, and crosses to the upload process as a Parcelable. Two messages
 * are equal when they have the same row id.
 */
public class Message implements Parcelable {

    /**
     * Row id. It is null for a message that has no row yet, and the Parcel marks that null with a
     * leading flag byte.
     */
    private Long id;
    /**
     * Event time in epoch milliseconds; MessageFactory sets it to the moment the message is
     * created.
     */
    private long mTime;
    private long mHaboTime;
    /**
     * One of the EventType codes "1", "2" or "3", held as a string.
     */
    private String mEventType;
    /**
     * JSON object text of the event's params, or null. MessageFactory always puts event_id into
     * it.
     */
    private String mCustomParam;
    /**
     * The fields from mAppVersion through mEnvironment are filled together by setAppInfo.
     */
    private String mAppVersion;
    private String mAppChannel;
    private String mUseerId;
    private String mUserCityId;
    private String mUserLongitude;
    private String mUserLatitude;
    private String mUserRole;
    private String mAppType;
    /**
     * Holds the DevicePlatform upload string, such as "android_phone", not the enum name.
     */
    private String mDevicePlatform;
    /**
     * Text form of AppInfo.environment, made with String.valueOf.
     */
    private String mEnvironment;
    private int mRetry;
    /**
     * JSON object text from setExtraParam, or null.
     */
    private String mExtraParam;
    private long mIdx;

    /** Set when the entity is attached to a session. */
    private transient DaoSession daoSession;
    /**
     * Derived from daoSession in __setDaoSession. Both fields are transient, and neither is
     * written to the Parcel, so a message rebuilt from a Parcel is not attached to a session.
     */
    private transient MessageDao myDao;

    /**
     * Takes every column in declaration order. Most parameters are Strings, so swapping two of
     * them still compiles; the argument order must match the fields.
     */
    public Message(Long id, long mTime, long mHaboTime, String mEventType, String mCustomParam, String mAppVersion, String mAppChannel, String mUseerId, String mUserCityId, String mUserLongitude, String mUserLatitude, String mUserRole, String mAppType, String mDevicePlatform, String mEnvironment, int mRetry, String mExtraParam, long mIdx) {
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
    }

    /**
     * Empty message for the setter-based path used by MessageFactory and MessageWrapper. The id
     * starts null and the numeric fields start at 0.
     */
    public Message() {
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
     * Same effect as setMEventType. It takes an EventType code, such as "3" for PAGE.
     */
    public void setEventType(String eventType) {
        this.mEventType = eventType;
    }

    /**
     * The event's own parameters, stored as a JSON object.
     */
    public void setParam(HashMap<String, String> param) {
        // Serializes the map with the shared Gson, so {event_id=home} becomes {"event_id":"home"}.
        // A null map clears the stored params rather than writing the text "null".
        this.mCustomParam = param == null ? null : GsonUtil.getGson().toJson(param);
    }

    /**
     * Parameters merged as top-level keys of the uploaded event, stored as a JSON object.
     */
    public void setExtraParam(HashMap<String, String> extraParam) {
        // Uses the same conversion as setParam; a null map clears the stored value.
        this.mExtraParam = extraParam == null ? null : GsonUtil.getGson().toJson(extraParam);
    }

    public void setAppInfo(AppInfo appInfo) {
        // A null AppInfo leaves every field as it was instead of clearing it.
        if (appInfo == null) {
            return;
        }
        setMAppVersion(appInfo.version);
        setMAppChannel(appInfo.channel);
        setMUseerId(appInfo.userId);
        setMUserCityId(appInfo.cityId);
        setMUserLongitude(appInfo.longitude);
        setMUserLatitude(appInfo.latitude);
        setMUserRole(appInfo.userRole);
        setMAppType(appInfo.type);
        setMEnvironment(String.valueOf(appInfo.environment));
        // Stores the enum's upload value. A null devicePlatform gives a null column rather than an
        // exception.
        setMDevicePlatform(appInfo.devicePlatform != null ? appInfo.devicePlatform.getValue() : null);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is taken from the session once, here. Passing null detaches both fields.
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    protected Message(Parcel in) {
        // The flag byte written by writeToParcel tells whether a long id follows. 0 means the id
        // is null and no long is read.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        // Every read from here on mirrors writeToParcel field for field. A new field must be added
        // at the same position in both methods.
        mTime = in.readLong();
        mHaboTime = in.readLong();
        mEventType = in.readString();
        mCustomParam = in.readString();
        mAppVersion = in.readString();
        mAppChannel = in.readString();
        mUseerId = in.readString();
        mUserCityId = in.readString();
        mUserLongitude = in.readString();
        mUserLatitude = in.readString();
        mUserRole = in.readString();
        mAppType = in.readString();
        mDevicePlatform = in.readString();
        mEnvironment = in.readString();
        mRetry = in.readInt();
        mExtraParam = in.readString();
        mIdx = in.readLong();
    }

    /**
     * Parcel looks this up to unmarshal Message objects; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A long cannot carry null, so a 0/1 flag byte comes first and the long follows only when
        // an id is present.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(mTime);
        dest.writeLong(mHaboTime);
        dest.writeString(mEventType);
        dest.writeString(mCustomParam);
        dest.writeString(mAppVersion);
        dest.writeString(mAppChannel);
        dest.writeString(mUseerId);
        dest.writeString(mUserCityId);
        dest.writeString(mUserLongitude);
        dest.writeString(mUserLatitude);
        dest.writeString(mUserRole);
        dest.writeString(mAppType);
        dest.writeString(mDevicePlatform);
        dest.writeString(mEnvironment);
        dest.writeInt(mRetry);
        dest.writeString(mExtraParam);
        dest.writeLong(mIdx);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message that = (Message) o;
        // Two messages without a row id are never equal unless they are the same object. The
        // instanceof check also lets a MessageWrapper equal a Message that has the same id.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Returns -1 for a message with no id. The hash changes once an id is set, so a message
        // must not sit in a hash set, or serve as a map key, while it is being inserted.
        return id != null ? id.hashCode() : -1;
    }

    @Override
    public String toString() {
        // Prints only the custom params JSON and leaves every other field out.
        return "Message{" + "params='" + mCustomParam + '\'' + '}';
    }
}
