/*
 * Holds a course and its schedule list, with nested Flag and PlayParam data holders. Gson's
 * @SerializedName maps snake_case JSON keys, such as user_number, room_no and expires_in, onto
 * camelCase fields. Fields without the annotation are matched by their own names.
 */
package com.dralania.liveback.ui.model;

import com.dralania.liveback.ui.constant.PBConstants;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * 请求直播课程播放参数类
 *
 */
public class LiveBackInfoModel extends LiveBackBaseItem {
    public LiveBackCourse course;
    public List<LiveBackItem> schedules;

    @Override
    PBConstants.EntityType getEntityType() {
        // Returns the entityType field inherited from LiveBackBaseItem, with no value set in this
        // class.
        return entityType;
    }

    public static class Flag {
        /**
         * Pairs a yes/no result with a text reason.
         */
        public boolean flag;
        public String reason;
    }

    public static class PlayParam {

        public String isEncrypted;    //值为1是加密，值为2，其他值不加密

        @SerializedName("user_number")
        public String userNumber;
        @SerializedName("room_no")
        public String roomNo;
        public String videoId;
        @SerializedName("token")
        public String token;
        public String sign;
        @SerializedName("expires_in")
        public String expiresIn;
        public String timestamp;
        @SerializedName("partner_id")
        public String partnerId;
        public boolean isOffline;        //判断是否是离线视频
        public String suffix;        //离线视频文件在SD卡中的名字（可被当作视频名字）
        /**
         * Stays -1 when no last playback position is provided.
         */
        public int defLastCurrentPlayPos = -1;        //默认的最后一次的播放点
        public PBConstants.EntityType entityType;
        @SerializedName("user_role")
        public String userRole;        // 教育云字段
    }
}
