/*
 * Gson model of the enter-room response: each annotated field takes the JSON key named in its
 * @SerializedName, and the nested static classes describe the sub-objects those keys hold.
 * parent_room_enter_info nests a second set of the same master, class_data, user_data and
 * active_user_list keys, so it reuses the same model types. partner_config stays a raw JsonObject,
 * while LPPartnerConfig gives a typed shape for partner settings.
 */
package com.zenberix.livecore.launch;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.roomresponse.LPLiveDefinition;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.zenberix.livecore.models.roomresponse.LPStudyLiveDefinition;

import java.util.ArrayList;
import java.util.List;

public class LPEnterRoomNative {
    @SerializedName(value = "master")
    public LPLoginModel masterLoginInfo;
    @SerializedName(value = "class_data")
    public LPRoomInfo roomInfo;
    @SerializedName("partner_config")
    public JsonObject partnerConfig;
    @SerializedName("trtc_config")
    public LPTRTCConfig trtcConfig;
    @SerializedName("xstream_token")
    public String xStreamToken;
    @SerializedName(value = "user_data")
    public LPEnterRoomUser userData;
    // 旧编组 团队token
    @SerializedName("avatar_token")
    public String teamToken;
    // 旧编组 团队xmpp
    @SerializedName("avatar_addr")
    public String teamXmpp;
    @SerializedName("token")
    public String token;
    @SerializedName("enter_room_type")
    public String enterRoomType;
    @SerializedName("is_free_flow")
    public String isFreeFlow;
    @SerializedName("active_user_list")
    public LPResRoomActiveUserListModel quickActiveUser;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("app_configs")
    public ArrayList<LPAPPConfigs> appConfigs;
    @SerializedName("feature_config")
    public LPFeatureConfig featureConfig;
    @SerializedName("parent_room_enter_info")
    public LPParentRoomInfo parentRoomInfo;
    /**
     * Has no annotation, so Gson fills it only from a key matching the field name; when that key
     * is absent the initializer leaves it true, because Gson builds this class through its
     * implicit no-arg constructor.
     */
    public boolean isParentRoom = true;
    /**
     * Also bound only by field name; it stays 0 when the JSON has no matching key.
     */
    public long timestamp;

    public static class LPPartnerConfig {
        @SerializedName("live_teacher_preferred_link_type")
        public LPConstants.LPLinkType liveTeacherPreferredLinkType; //直播间老师角色开麦默认选用的链路类型
        @SerializedName("live_student_preferred_link_type")
        public LPConstants.LPLinkType liveStudentPreferredLinkType; //直播间学生角色连麦默认选用的链路类型
        @SerializedName("live_tcp_foreign_proxy")
        public int liveTCPForeignProxy; //直播间对外是否开启tcp代理
        @SerializedName("live_udp_foreign_proxy")
        public int liveUDPForeignProxy; //直播间对外是否开启udp代理
        @SerializedName("live_link_type_consistency")
        public int liveLinkTypeConsistency; //直播间老师和学生角色链路类型是否强一致
        /**
         * Private, unlike its neighbours; Gson still fills it by reflection, and callers read it
         * through getRaiseHandTimeout.
         */
        @SerializedName("live_raise_hand_timeout")
        private int raiseHandTimeout; //举手超时时间
        @SerializedName("customer_support_message")
        public String customerDefaultExceptionMessage; //客服默认消息
        @SerializedName("shortcut_reply")
        public String[] shortcutRreply; //快捷回复
        @SerializedName("av")
        public LPAVConfig avConfig;
        @SerializedName("block_threshold")
        public int blockThreshold; // 卡顿值
        @SerializedName("switch_downlink_threshold")
        public int switchDownLinkThreshold;
        @SerializedName("live_definition")
        public LPLiveDefinition lpLiveDefinition; // 直播间清晰度列表（旧版）
        /**
         * Carries no annotation, so this newer definition list is bound only from a key matching
         * its field name, while the older list above comes from live_definition.
         */
        public LPStudyLiveDefinition lpStudyLiveDefinition; // 直播间清晰度列表（新版）
        @SerializedName("custom_expression")
        public List<LPExpressionModel> expressions; // 自定义默认表情列表
        @SerializedName("xstream_server_addr")
        public String XStreamServerAddress; // XStream服务器地址
        @SerializedName("disable_app_live_ppt_animation")
        public int PPTAnimationDisable; // PPT动画启停
        /**
         * Bound by field name, so the JSON key must be ms; its own ip, url, port and proxy fields
         * are matched the same way.
         */
        public LPServerMS ms;
        @SerializedName("study_room_configs")
        public String studyRoomConfigs; // 新版学习小组配置
        public int getRaiseHandTimeout() {
            return raiseHandTimeout;
        }
    }

    public static class LPTRTCConfig {
        @SerializedName("token")
        public String token;
        @SerializedName("app_id")
        public String appId;
    }

    public static class LPEnterRoomUser {
        @SerializedName("user_number")
        public String number;
        @SerializedName("user_name")
        public String name;
        @SerializedName("user_avatar")
        public String avatar;
        @SerializedName("user_role")
        public LPConstants.LPUserType type;
    }

    /**
     * One entry of the app_configs array, pairing a switch name with a boolean; both fields are
     * bound by their field names.
     */
    public static class LPAPPConfigs {
        public String key;
        public boolean value;
    }

    /**
     * Body of parent_room_enter_info; its keys repeat the top-level ones, so the same model types
     * parse both levels.
     */
    public static class LPParentRoomInfo {
        @SerializedName(value = "user_data")
        public LPEnterRoomParentUser enterRoomParentUser;
        @SerializedName(value = "active_user_list")
        public LPResRoomActiveUserListModel quickActiveUser;
        @SerializedName(value = "master")
        public LPLoginModel masterLoginInfo;
        @SerializedName(value = "class_data")
        public LPRoomInfo parentRoomInfo;
    }

    /**
     * Inherits user_number, user_name, user_avatar and user_role from LPEnterRoomUser and adds the
     * token, room id and group id found in the parent entry's user_data.
     */
    public static class LPEnterRoomParentUser extends LPEnterRoomUser {
        @SerializedName("token")
        public String token;
        @SerializedName("room_id")
        public String roomId; // 所在直播间id
        @SerializedName("group_id")
        public int groupId;
    }

    /**
     * Parsed from the partner config's av key; TCP and UDP buffers each get their own default,
     * step and maximum, plus one value used while link-mic is active.
     */
    public static class LPAVConfig {
        @SerializedName("live_stream_index_unchanged")
        public int indexChange;
        @SerializedName("buffer_tcp_default")
        public float bufferTcpDefault; // 	TCP-TCP 的默认缓冲区数值
        @SerializedName("buffer_udp_default")
        public float bufferUdpDefault; // 	UDP-UDP 的默认缓冲区数值
        @SerializedName("buffer_tcp_step")
        public float bufferTcpStep; // 	TCP-TCP 需要调整的数值幅度
        @SerializedName("buffer_udp_step")
        public float bufferUdpStep; // 	UDP-UDP 需要调整的数值幅度
        @SerializedName("buffer_tcp_max")
        public float bufferTcpMax; // 	TCP-TCP 调整的最大范围
        @SerializedName("buffer_udp_max")
        public float bufferUdpMax; // 	UDP-UDP 调整的最大范围
        @SerializedName("buffer_speaking")
        public float bufferSpeaking; // 	连麦缓冲区大小调整到这个值
    }

    /**
     * Media server entry; wss_ip is the only renamed key, and the other fields match their JSON
     * keys by name.
     */
    public static class LPServerMS {
        public String ip;
        public String url;
        @SerializedName("wss_ip")
        public String wssIp;
        public int port;
        public List<LPIpAddress> proxy;
    }

    public static class LPWaterMark {
        public String url;
        public int pos;
    }

    public static class LPHorseLamp {
        @SerializedName("value")
        public String value;
    }

}
