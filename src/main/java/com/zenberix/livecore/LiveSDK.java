/*
 * Keeps process-wide SDK settings in static fields and checks room-entry parameters before handing
 * them to a LiveRoomImpl. Settings must be in place before enterRoom runs. enterRoom reads the
 * template type, and LPConstants reads the deploy type through getDeployType. enterRoom builds the
 * room object first. On invalid input it reports the error through the launch listener and returns
 * that object without entering. Only valid input reaches LiveRoomImpl.enterRoom. Deploy type and
 * source get a default written into their field the first time they are read unset.
 */
package com.zenberix.livecore;

import android.content.Context;
import android.text.TextUtils;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.context.LiveRoomImpl;
import com.zenberix.livecore.launch.LPLaunchListener;

/**
 * SDK 接口入口类
 */

public class LiveSDK {

    /**
     * Public and mutable; setUserState writes this same field, so either path changes what every
     * later reader sees.
     */
    public static LPConstants.LPUserState lpUserState = LPConstants.LPUserState.Online;      //用户在线状态

    /**
     * Read by enterRoom through getTemplateType, so it must be TEAMWORK before enterRoom is called
     * for the teamwork-id check to apply.
     */
    public static LPConstants.ClassTemplateType templateType = LPConstants.ClassTemplateType.STANDARD;

    /**
     * 获取当前课堂模板类型
     */
    public static LPConstants.ClassTemplateType getTemplateType() {
        return templateType;
    }

    /**
     * 部署类型
     */
    private static LPConstants.LPDeployType deployType;

    /**
     * 设置Xmpp链接的 url
     */
    public static String XMPP = "";

    @Deprecated
    public static void init(LPConstants.LPDeployType deployType) {
        LiveSDK.deployType = deployType;
    }

    /**
     * Stays null until initSource; getDeploySource fills in WENZAIZHIBO on the first read.
     */
    private static LPConstants.LPDeploySource deploySource;

    public static void initSource(LPConstants.LPDeploySource deploySource) {
        LiveSDK.deploySource = deploySource;
    }

    /**
     * 设置基础服务地址
     *
     * @param host 服务地址
     */
    public static void setBaseUrl(final String host, final String animPptUrl) {
        // Only stored LPConstants strings change; LPConstants.setBaseUrl decides which slot is
        // replaced and how an empty animPptUrl falls back to host.
        LPConstants.setBaseUrl(host, animPptUrl);
    }

    /**
     * 进入直播教室
     * @param context 上下文
     * @param roomId 直播教室的唯一标识ID(非课程id)
     * @param key 实例化直播教室的密钥
     * @param userId 用户id
     * @param nickName 用户昵称
     * @param userAvatar 用户头像
     * @param userType 用户角色，学生、助教、老师
     * @param sign 用户签名
     * @param extra 自定义信息
     * @param launchListener 加载教室的Listener
     * @return LiveRoom
     */

    public static LiveRoom enterRoom(final Context context, final long roomId,
                                     final String key, final String userId, final String userAvatar, final LPConstants.LPUserType userType,
                                     final String nickName, final String sign, final String extra,
                                     LPLaunchListener launchListener) {
        // Passes null teamworkId and groupId, so under the TEAMWORK template this overload always
        // ends in an invalid-params error.
        return enterRoom(context, roomId, key, userId, userAvatar, userType, nickName, sign, extra, null, null, launchListener);
    }


    /**
     * 进入直播教室
     * @param context 上下文
     * @param roomId 直播教室的唯一标识ID(非课程id)
     * @param key 实例化直播教室的密钥
     * @param userId 用户id
     * @param nickName 用户昵称
     * @param userAvatar 用户头像
     * @param userType 用户角色，学生、助教、老师
     * @param sign 用户签名
     * @param extra 自定义信息
     * @param launchListener 加载教室的Listener
     * @return LiveRoom
     */
    public static LiveRoom enterRoom(final Context context, final long roomId,
                                     final String key, final String userId, final String userAvatar, final LPConstants.LPUserType userType,
                                     final String nickName, final String sign, final String extra,
                                     final String teamworkId,final String groupId,
                                     final LPLaunchListener launchListener) {
        // A null context is thrown rather than reported, because the room object is built from it;
        // every other bad input goes to the listener instead.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // Built before validation so the caller always gets a non-null room, even when entry is
        // refused and its enterRoom is never called.
        LiveRoomImpl liveRoomImpl = new LiveRoomImpl(context);//初始化

        // Zero passes; only negative ids are refused.
        if (roomId < 0) {
            if (launchListener != null) {
                launchListener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "roomId < 0"), "");
            }
            return liveRoomImpl;
        }

        // key, userId and userType are required here, while userAvatar, nickName and extra are not
        // checked.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(userId) || userType == null) {
            if (launchListener != null) {
                launchListener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "userNumber == null || userName == null || userType == null"), "");
            }
            return liveRoomImpl;
        }

        if (TextUtils.isEmpty(sign)) {
            if (launchListener != null) {
                launchListener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "sign == null"), "");
            }
            return liveRoomImpl;
        }


        // A null nickname becomes an empty string; an empty one passes through unchanged.
        String userNickname = nickName == null ? "" : nickName;
        // Teamwork ids are required only in TEAMWORK; in other templates they may be null and are
        // still stored on the room below.
        if (getTemplateType() == LPConstants.ClassTemplateType.TEAMWORK) {
            if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(teamworkId)) {
                if (launchListener != null) {
                    launchListener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "teamworkGroupId == null || teamworkId == null"), "");
                }
                return liveRoomImpl;
            }
        }
        liveRoomImpl.setTeamworkId(teamworkId);
        liveRoomImpl.setTeamworkGroupId(groupId);
        liveRoomImpl.enterRoom(roomId, key, userId, userAvatar, userType, userNickname, sign, extra, launchListener);
        return liveRoomImpl;
    }

    public static void setUserState(LPConstants.LPUserState lpUserState) {
        LiveSDK.lpUserState = lpUserState;
    }


    public static LPConstants.LPDeployType getDeployType() {
        // Defaults to Product and writes that back, so later reads agree even if init was never
        // called.
        if (deployType == null) {
            deployType = LPConstants.LPDeployType.Product;
        }
        return deployType;
    }

    public static LPConstants.LPDeploySource getDeploySource() {
        if (deploySource == null) {
            deploySource = LPConstants.LPDeploySource.WENZAIZHIBO;
        }
        return deploySource;
    }

}
