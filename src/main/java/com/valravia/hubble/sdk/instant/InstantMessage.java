package com.valravia.hubble.sdk.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.InstantMessageDao;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时数据类型
 */
@Entity(nameInDb = "instant_message")
public class InstantMessage implements Parcelable {

    @Id(autoincrement = true)
    @Index
    private Long id;

    @Property(nameInDb = "M_TIME")
    private long time;

    @Property(nameInDb = "M_HABO_TIME")
    private long hubbleTime;

    @Property(nameInDb = "M_EVENT_TYPE")
    private String eventType;

    @Property(nameInDb = "M_CUSTOM")
    private String customParam;

    @Property(nameInDb = "M_APP_VERSION")
    private String appVersion;

    @Property(nameInDb = "M_APP_CHANNEL")
    private String appChannel;

    @Property(nameInDb = "M_USER_ID")
    private String userId;

    @Property(nameInDb = "M_USER_CITY_ID")
    private String userCityId;

    @Property(nameInDb = "M_USER_LONGITUDE")
    private String userLongitude;

    @Property(nameInDb = "M_USER_LATITUDE")
    private String userLatitude;

    @Property(nameInDb = "M_USER_ROLE")
    private String userRole;

    @Property(nameInDb = "M_APP_TYPE")
    private String appType;

    @Property(nameInDb = "M_DEVICE_PLATFORM")
    private String devicePlatform;

    @Property(nameInDb = "M_ENVIRONMENT")
    private String environment;

    @Property(nameInDb = "M_RETRY")
    private int retry;

    @Property(nameInDb = "M_EXTRA_PARAM")
    private String extraParam; //扩展字段 保存json

    @Property(nameInDb = "M_IDX")
    private long idx; // 消息标识

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getHubbleTime() {
        return hubbleTime;
    }

    public void setHubbleTime(long hubbleTime) {
        this.hubbleTime = hubbleTime;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getCustomParam() {
        return customParam;
    }

    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCityId() {
        return userCityId;
    }

    public void setUserCityId(String userCityId) {
        this.userCityId = userCityId;
    }

    public String getUserLongitude() {
        return userLongitude;
    }

    public void setUserLongitude(String userLongitude) {
        this.userLongitude = userLongitude;
    }

    public String getUserLatitude() {
        return userLatitude;
    }

    public void setUserLatitude(String userLatitude) {
        this.userLatitude = userLatitude;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getExtraParam() { return extraParam;}

    public void setExtraParam(String extraParam) {this.extraParam = extraParam;}

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    public static final Creator<InstantMessage> CREATOR = new Creator<InstantMessage>() {
        @Override
        public InstantMessage createFromParcel(Parcel in) {
            return new InstantMessage(in);
        }

        @Override
        public InstantMessage[] newArray(int size) {
            return new InstantMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(this.time);
        dest.writeLong(this.hubbleTime);
        dest.writeString(this.eventType);
        dest.writeString(this.customParam);
        dest.writeString(this.appVersion);
        dest.writeString(this.appChannel);
        dest.writeString(this.userId);
        dest.writeString(this.userCityId);
        dest.writeString(this.userLongitude);
        dest.writeString(this.userLatitude);
        dest.writeString(this.userRole);
        dest.writeString(this.appType);
        dest.writeString(this.devicePlatform);
        dest.writeString(this.environment);
        dest.writeInt(this.retry);
        dest.writeString(this.extraParam);
        dest.writeLong(this.idx);
    }


    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated(hash = 500329499)
    private transient InstantMessageDao myDao;

    @Generated(hash = 2085371294)
    public InstantMessage(Long id, long time, long hubbleTime, String eventType, String customParam,
            String appVersion, String appChannel, String userId, String userCityId, String userLongitude,
            String userLatitude, String userRole, String appType, String devicePlatform, String environment,
            int retry, String extraParam, long idx) {
        this.id = id;
        this.time = time;
        this.hubbleTime = hubbleTime;
        this.eventType = eventType;
        this.customParam = customParam;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.userId = userId;
        this.userCityId = userCityId;
        this.userLongitude = userLongitude;
        this.userLatitude = userLatitude;
        this.userRole = userRole;
        this.appType = appType;
        this.devicePlatform = devicePlatform;
        this.environment = environment;
        this.retry = retry;
        this.extraParam = extraParam;
        this.idx = idx;
    }


    @Generated(hash = 48699601)
    public InstantMessage() {
    }


    protected InstantMessage(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        time = in.readLong();
        hubbleTime = in.readLong();
        eventType = in.readString();
        customParam = in.readString();
        appVersion = in.readString();
        appChannel = in.readString();
        userId = in.readString();
        userCityId = in.readString();
        userLongitude = in.readString();
        userLatitude = in.readString();
        userRole = in.readString();
        appType = in.readString();
        devicePlatform = in.readString();
        environment = in.readString();
        retry = in.readInt();
        extraParam = in.readString();
        idx = in.readLong();
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 128553479)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 1942392019)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 663255013)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getInstantMessageDao() : null;
    }

    @Override
    public String toString() {
        return "InstantMessage{" +
                "params='" + customParam + '\'' +
                '}';
    }

    public JSONObject parser2JSONObject() {
        SystemInfo systemInfo = HubbleStatisticsSDK.getSystemInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("event_time", String.valueOf(time));
            json.put("habo_time", String.valueOf(hubbleTime));
            json.put("device_id", systemInfo != null ? systemInfo.deviceId : "");
            json.put("device_os", "Android" + (systemInfo != null ? systemInfo.version : ""));
            json.put("device_platform", devicePlatform);
            json.put("device_model", systemInfo != null ? systemInfo.deviceModel : "");
            json.put("net_status", NetworkUtil.getCurrentNetwork());
            json.put("app_terminal", "Android");
            json.put("app_version", appVersion);
            json.put("sdk_version", "2.1.11");
            json.put("retry", String.valueOf(retry));
            json.put("req_idx", String.valueOf(idx));
            json.put("did", systemInfo != null ? systemInfo.did : "");

            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            if (extraParam != null) {
                HashMap<String, Object> extraParams = GsonUtil.getGson().fromJson(extraParam, type);
                if (extraParams != null && extraParams.size() > 0) {
                    for (Map.Entry<String, Object> extraParamEntry : extraParams.entrySet()) {
                        json.put(extraParamEntry.getKey(), extraParamEntry.getValue());
                    }
                }
            }

            if (customParam != null) {
                JSONObject eventAttr = new JSONObject();
                HashMap<String, Object> customParams = GsonUtil.getGson().fromJson(customParam, type);
                if (customParams != null && customParams.size() > 0) {
                    for (Map.Entry<String, Object> customParamEntry : customParams.entrySet()) {
                        eventAttr.put(customParamEntry.getKey(), customParamEntry.getValue());
                    }
                }
                json.put("event_attr", eventAttr);
            }

        } catch (JSONException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstantMessage that = (InstantMessage) o;
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : -1;
    }
}
