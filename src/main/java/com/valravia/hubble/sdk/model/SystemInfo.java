/*
 * Holds device details in public fields that callers fill directly, and moves them between
 * processes as a Parcelable. CommonSpUtil also saves it as JSON. The Parcel constructor and
 * writeToParcel read and write the fields in one fixed order, and the two must stay aligned.
 */
package com.valravia.hubble.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device an event comes from, as uploaded with every event.
 */
public class SystemInfo implements Parcelable {
    public String deviceId;
    public String did;
    public String oaid;
    public String aid;
    public String imei;
    public String uuid;
    public String version;
    public String deviceModel;
    public String resolution;
    /**
     * Written with writeFloat and read with readFloat. A mismatched type here would shift every
     * field after it.
     */
    public float density;
    /**
     * Travels as a single byte, 1 for true and 0 for false. Any nonzero byte reads back as true.
     */
    public boolean root;
    public String cpu_abi;
    public String cpu_abi2;
    public String language;
    public String app_size;

    public SystemInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected SystemInfo(Parcel in) {
        deviceId = in.readString();
        did = in.readString();
        oaid = in.readString();
        aid = in.readString();
        imei = in.readString();
        uuid = in.readString();
        version = in.readString();
        deviceModel = in.readString();
        resolution = in.readString();
        density = in.readFloat();
        root = in.readByte() != 0;
        cpu_abi = in.readString();
        cpu_abi2 = in.readString();
        language = in.readString();
        app_size = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(did);
        dest.writeString(oaid);
        dest.writeString(aid);
        dest.writeString(imei);
        dest.writeString(uuid);
        dest.writeString(version);
        dest.writeString(deviceModel);
        dest.writeString(resolution);
        dest.writeFloat(density);
        dest.writeByte((byte) (root ? 1 : 0));
        dest.writeString(cpu_abi);
        dest.writeString(cpu_abi2);
        dest.writeString(language);
        dest.writeString(app_size);
    }

    @Override
    public int describeContents() {
        // Carries no file descriptors.
        return 0;
    }

    /**
     * Parcel uses this to rebuild SystemInfo objects through the Parcel constructor.
     */
    public static final Creator<SystemInfo> CREATOR = new Creator<SystemInfo>() {
        @Override
        public SystemInfo createFromParcel(Parcel in) {
            return new SystemInfo(in);
        }

        @Override
        public SystemInfo[] newArray(int size) {
            return new SystemInfo[size];
        }
    };
}
