/*
 * Parcelable holder of app, user, location and device fields, so an AppInfo can be passed through
 * a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel carries no field names. devicePlatform travels as its enum constant name.
 */
package com.valravia.hubble.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app and user an event belongs to. environment is 0 for production and 1 for test.
 */
public class AppInfo implements Parcelable {
    public String type;
    public String version;
    public String channel;
    public String userId;
    public String userRole;
    public String cityId;
    public String longitude;
    public String latitude;
    public String deviceId;
    public int environment;
    public DevicePlatform devicePlatform;

    public AppInfo() {
    }

    protected AppInfo(Parcel in) {
        type = in.readString();
        version = in.readString();
        channel = in.readString();
        userId = in.readString();
        userRole = in.readString();
        cityId = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        deviceId = in.readString();
        environment = in.readInt();
        String platform = in.readString();
        // A null name restores null. Any other name goes through valueOf, which throws
        // IllegalArgumentException if no constant has that name.
        devicePlatform = platform == null ? null : DevicePlatform.valueOf(platform);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(version);
        dest.writeString(channel);
        dest.writeString(userId);
        dest.writeString(userRole);
        dest.writeString(cityId);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(deviceId);
        dest.writeInt(environment);
        // Writing name() rather than the ordinal keeps the value independent of the order of the
        // constants, but it ties it to their names.
        dest.writeString(devicePlatform == null ? null : devicePlatform.name());
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Static field Android uses to rebuild AppInfo objects and arrays of them from a Parcel.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
