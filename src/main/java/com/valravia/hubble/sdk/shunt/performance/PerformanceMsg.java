/*
 * Entity for one performance event. Its fields are persisted through PerformanceMsgDao, copied
 * across processes as a Parcelable, and rendered by aesString into the encrypted string that is
 * uploaded. setAppInfo fills the app and user fields from an AppInfo. aesString adds device
 * details from HubbleStatisticsSDK.getSystemInfo at call time, so those values reflect the moment
 * of upload, not the moment the event was recorded. delete, refresh and update work only after
 * __setDaoSession has attached a DAO, and equality and hashing use only the id.
 */
package com.valravia.hubble.sdk.shunt.performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.PerformanceMsgDao;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.utils.AESUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

/**
 * Entity stored through {@link PerformanceMsgDao}.
 */
public class PerformanceMsg implements Parcelable {

    /**
     * May be null. The parcel writes a presence byte before it, and equals treats a null id as
     * equal only to the same instance.
     */
    private Long id;
    /** 发生时间 */
    private long time;
    /**
     * Sent as habo_time in aesString, alongside time, which is sent as event_time.
     */
    private long hubbleTime;
    /** 上报类型 */
    private String eventType;
    /**
     * Written into the JSON without quotes as event_attr, so it must already be a JSON value. A
     * null value writes nothing after the colon.
     */
    private String customParam;
    /** 版本号 */
    private String appVersion;
    /** 渠道 */
    private String appChannel;
    /** 用户ID */
    private String userId;
    /** 用户所在城市 */
    private String userCityId;
    /** 用户所在经度 */
    private String userLongitude;
    /** 用户所在纬度 */
    private String userLatitude;
    /** 用户角色 */
    private String userRole;
    /** app类型 */
    private String appType;
    /** 设备平台 */
    private String devicePlatform;
    /** 运行环境 */
    private String environment;
    /** 重试次数 */
    private int retry;
    /** 额外上报参数 */
    private String extraParam;
    /** 消息序号 */
    private long idx;

    /** Used for active entity operations. */
    private transient PerformanceMsgDao myDao;

    /**
     * Set together with myDao in __setDaoSession.
     */
    private transient DaoSession daoSession;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and a leading byte of 0
     * means the id was null. A new field must be added at the same position in both methods.
     */
    protected PerformanceMsg(Parcel in) {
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
     * Used by PerformanceMsgWrapper, which then fills the fields through the setters.
     */
    public PerformanceMsg() {
    }

    public PerformanceMsg(Long id, long time, long hubbleTime, String eventType, String customParam, String appVersion, String appChannel, String userId, String userCityId, String userLongitude, String userLatitude, String userRole, String appType, String devicePlatform, String environment, int retry, String extraParam, long idx) {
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

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    /**
     * A null appInfo leaves every field untouched. environment is stored through String.valueOf,
     * and a missing devicePlatform becomes null.
     */
    public void setAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        setAppVersion(appInfo.version);
        setAppChannel(appInfo.channel);
        setUserId(appInfo.userId);
        setUserCityId(appInfo.cityId);
        setUserLongitude(appInfo.longitude);
        setUserLatitude(appInfo.latitude);
        setUserRole(appInfo.userRole);
        setAppType(appInfo.type);
        setEnvironment(String.valueOf(appInfo.environment));
        setDevicePlatform(appInfo.devicePlatform != null ? appInfo.devicePlatform.getValue() : null);
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Throws the unchecked DaoException when no session is attached, and the same applies to
        // refresh and update.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getPerformanceMsgDao() : null;
    }

    public String aesString() throws Exception {
        // May be null. Each device field then falls back to "", or to "0" for density and "false"
        // for root.
        SystemInfo info = HubbleStatisticsSDK.getSystemInfo();
        StringBuilder builder = new StringBuilder();
        // The JSON is built by hand: each append writes "key":"value" followed by a comma, and the
        // final comma is removed before the closing brace.
        builder.append("{");
        append("event_type", eventType, builder);
        append("event_time", String.valueOf(time), builder);
        append("habo_time", String.valueOf(hubbleTime), builder);
        appendCustom(customParam, builder);
        append("device_id", info != null ? info.deviceId : "", builder);
        // Gives "Android" directly followed by info.version, with no separator, or just "Android"
        // when info is null.
        append("device_os", "Android" + (info != null ? info.version : ""), builder);
        append("device_platform", devicePlatform, builder);
        append("device_model", info != null ? info.deviceModel : "", builder);
        append("resolution", info != null ? info.resolution : "", builder);
        append("density", info != null ? String.valueOf(info.density) : "0", builder);
        append("root", info != null ? String.valueOf(info.root) : "false", builder);
        append("cpu_abi", info != null ? info.cpu_abi : "", builder);
        append("cpu_abi2", info != null ? info.cpu_abi2 : "", builder);
        append("language", info != null ? info.language : "", builder);
        append("app_size", info != null ? info.app_size : "", builder);
        // The network state is read when this method runs, not when the event was recorded.
        append("net_status", NetworkUtil.getCurrentNetwork(), builder);
        append("app_type", appType, builder);
        append("app_terminal", "Android", builder);
        append("app_version", appVersion, builder);
        append("app_channel", appChannel, builder);
        append("app_test", environment, builder);
        append("user_role", userRole, builder);
        append("user_id", userId, builder);
        append("user_city_id", userCityId, builder);
        append("user_longitude", userLongitude, builder);
        append("user_latitude", userLatitude, builder);
        append("retry", String.valueOf(retry), builder);
        append("aid", info != null ? info.aid : "", builder);
        append("did", info != null ? info.did : "", builder);
        append("oaid", info != null ? info.oaid : "", builder);
        append("imei", info != null ? info.imei : "", builder);
        append("uuid", info != null ? info.uuid : "", builder);
        // extraParam is parsed as a JSON object and each entry is written again through Gson, so
        // the entries appear as top-level fields after uuid. A key that repeats an earlier key is
        // written twice. A parse failure is reported, and the fields already written are kept.
        if (extraParam != null) {
            try {
                HashMap<String, Object> dataHashMap = null;
                Gson gson = GsonUtil.getGson();
                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                dataHashMap = gson.fromJson(extraParam, type);
                if (extraParam != null && dataHashMap.size() > 0) {
                    for (Map.Entry<String, Object> entry : dataHashMap.entrySet()) {
                        builder.append(GsonUtil.getGson().toJson(entry.getKey()));
                        builder.append(":");
                        builder.append(GsonUtil.getGson().toJson(entry.getValue()));
                        builder.append(",");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
        // Removes the comma after the last field; at least one field has always been appended by
        // this point.
        builder.deleteCharAt(builder.length() - 1);
        builder.append("}");
        Logger.i("Message", builder.toString());
        // This encrypted string is what PApiService quotes into the upload array.
        return AESUtil.encode("YOUR_AES_KEY_16B", builder.toString());
    }

    /**
     * Unlike append, the value is inserted without surrounding quotes.
     */
    private void appendCustom(String params, StringBuilder builder) {
        builder.append("\"");
        builder.append("event_attr");
        builder.append("\"");
        builder.append(":");
        builder.append(params == null ? "" : params);
        builder.append(",");
    }

    private void append(String key, String value, StringBuilder builder) {
        builder.append("\"");
        builder.append(key);
        builder.append("\"");
        builder.append(":");
        builder.append("\"");
        builder.append(value == null ? "" : value);
        builder.append("\"");
        builder.append(",");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PerformanceMsg that = (PerformanceMsg) o;

        // Two messages are equal only when both have the same non-null id. An id-less message
        // matches only itself, through the identity check above.
        return id != null ? id.equals(that.id) : false;
    }

    @Override
    public int hashCode() {
        // Returns -1 for a null id, which keeps hashCode consistent with equals.
        return id != null ? id.hashCode() : -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte of 0 or 1 precedes the id, because a Parcel has no null long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(time);
        dest.writeLong(hubbleTime);
        dest.writeString(eventType);
        dest.writeString(customParam);
        dest.writeString(appVersion);
        dest.writeString(appChannel);
        dest.writeString(userId);
        dest.writeString(userCityId);
        dest.writeString(userLongitude);
        dest.writeString(userLatitude);
        dest.writeString(userRole);
        dest.writeString(appType);
        dest.writeString(devicePlatform);
        dest.writeString(environment);
        dest.writeInt(retry);
        dest.writeString(extraParam);
        dest.writeLong(idx);
    }

    /**
     * Rebuilds entities through the Parcel constructor. The DAO link is transient and is not
     * carried across.
     */
    public static final Creator<PerformanceMsg> CREATOR = new Creator<PerformanceMsg>() {
        @Override
        public PerformanceMsg createFromParcel(Parcel in) {
            return new PerformanceMsg(in);
        }

        @Override
        public PerformanceMsg[] newArray(int size) {
            return new PerformanceMsg[size];
        }
    };
}
