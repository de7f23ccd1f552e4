/*
 * Room descriptor bound by Gson from the class_data keys, with a Parcel constructor that rebuilds
 * only a subset of the fields. Fields that constructor does not read, such as mediaType,
 * roomEngineType and the timestamps, keep their Java defaults after unparcelling.
 */
package com.zenberix.livecore.launch;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.wzzbvideoplayer.bean.PseudoLiveVideoInfo;

public class LPRoomInfo extends LPDataModel {
    @SerializedName(value = "room_id")
    public long roomId;
    @SerializedName(value = "title")
    public String title;
    @SerializedName(value = "start_time")
    public String startTime;
    @SerializedName(value = "end_time")
    public String endTime;
    @SerializedName(value = "type")
    public LPConstants.LPRoomType roomType;
    @SerializedName(value = "cover")
    public String cover;
    @SerializedName(value = "teacher_code")
    public String teacherCode;
    @SerializedName(value = "user_code")
    public String userCode;
    @SerializedName(value = "admin_code")
    public String adminCode;
    @SerializedName(value = "media_type")
    public LPConstants.LPMediaType mediaType;
    @SerializedName(value = "room_engine_type")
    public LPPlayerType roomEngineType;
    @SerializedName(value = "start_time_ts")
    public long startTimeTs;
    @SerializedName(value = "end_time_ts")
    public long endTimeTs;
    @SerializedName(value = "auto_playback_record")
    public int autoStartCloudRecord;
    @SerializedName(value = "playback_info")
    public PseudoLiveVideoInfo pseudoLiveVideoInfo;
    @SerializedName(value = "speak_camera_turnon")
    public int speakCameraTurnOn;
    @SerializedName(value = "live_audio_codec")
    public int audioCodec;
    @SerializedName(value = "xmpp")
    public String xmpp;
    @SerializedName(value = "link_capability")
    public int linkCapability;

    /**
     * Lets Gson and other callers build the object without a Parcel.
     */
    public LPRoomInfo() {

    }

    /**
     * Parcel values carry no names, so these reads must keep the exact order in which the values
     * were written; adminCode is read before teacherCode and userCode here, unlike the field
     * declarations.
     */
    protected LPRoomInfo(Parcel in) {
        roomId = in.readLong();
        title = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // roomType travels as an enum ordinal, with -1 meaning null: 2 becomes
        // LPRoomType.values()[2], so reordering the enum constants changes what earlier parcels
        // decode to.
        int tmpRoomType = in.readInt();
        this.roomType = tmpRoomType == -1 ? null : LPConstants.LPRoomType.values()[tmpRoomType];
        cover = in.readString();
        adminCode = in.readString();
        teacherCode = in.readString();
        userCode = in.readString();
        audioCodec = in.readInt();
    }
}
