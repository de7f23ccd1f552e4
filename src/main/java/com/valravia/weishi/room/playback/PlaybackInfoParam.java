/*
 * Turns a server or local JSON response into the pair of SDK parameter objects that
 * IVideoInfoParams exposes: business params and GT playback params. The constructor fixes the
 * business UI flags and creates the playback params. Then exactly one of online or the two offline
 * methods should fill them in. The getters return these same field objects. Only online can set
 * isFlowRoom, which PlaybackUtil reads to choose the activity to open.
 */
package com.valravia.weishi.room.playback;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.utils.GsonUtil;
import com.zenberix.player.utils.StringUtil;
import com.google.gson.JsonObject;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;

public class PlaybackInfoParam implements IVideoInfoParams {
    /**
     * Created with the instance and never replaced, so getBIZParams always hands out this same
     * object.
     */
    private BIZParams mBizParam = new BIZParams();
    private GTPlaybackParams mPlaybackParam; // GT点播实体
    private boolean isFlowRoom; //是否是查流暖

    public PlaybackInfoParam() {
        // Fixed business flags: point marking on; share, AirPlay and the call-service phone off.
        mBizParam.canMarkPoint = true;
        mBizParam.isShowShare = false;//  isShowShare  是否显示分享
        mBizParam.isShowAirPlay = false;//  是否显示Air Play按钮
        mBizParam.isSupportCallServicePhone = false;
        mPlaybackParam = new GTPlaybackParams();
    }

    /**
     * Stays false unless online saw the flow callbackType.
     */
    public boolean isFlowRoom() {
        return isFlowRoom;
    }

    /**
     * Fills the params for a streamed session from the server response. A null response returns at
     * once, leaving only the constructor defaults.
     */
    public void online(JsonObject response) {
        if (response == null) {
            return;
        }
        String callbackType = GsonUtil.getAsString("callbackType", response);
        String key = "sign";
        String sign = GsonUtil.getAsString(key, response);
        mPlaybackParam.sign = sign;
        key = "partnerId";
        mPlaybackParam.partnerId = GsonUtil.getAsString(key, response);
        key = "classId";
        mPlaybackParam.bigRoomId = GsonUtil.getAsString(key, response);
        // The video id is the same value as the class id.
        mPlaybackParam.videoId = mPlaybackParam.bigRoomId;
        key = "userId";
        mPlaybackParam.userNumber = GsonUtil.getAsString(key, response);
        key = "timestamp";
        mPlaybackParam.timestamp = GsonUtil.getAsString(key, response);
        key = "expireIn";
        mPlaybackParam.expiresIn = GsonUtil.getAsString(key, "1", response);
        key = "encrypted";
        mPlaybackParam.isEncrypted = GsonUtil.getAsString(key, "0", response);
        // Session and sub-room ids are blank, playback starts at 0, and the video is marked
        // online.
        mPlaybackParam.sessionId = "";
        mPlaybackParam.subRoomId = "";
        mPlaybackParam.isDefPlay = true;
        mPlaybackParam.isOffline = false;
        mPlaybackParam.startTime = 0;

        // With no callbackType, playType picks the entity type: "1" gives PB_PLAY_BACK, "2" gives
        // PB_VIDEO, and any other value, such as "5", gives PB_PURE_PLAY_BACK. With a
        // callbackType, the entity type is always PB_PURE_PLAY_BACK, and only "2" also marks a
        // flow room.
        if (StringUtil.isEmpty(callbackType)) {
            key = "playType";
            String playType = GsonUtil.getAsString(key, response);
            switch (playType) {
                case PlaybackUtil.PB_PLAY_BACK:
                    mPlaybackParam.entityType = PlaybackUtil.PB_PLAY_BACK;
                    break;
                case PlaybackUtil.PB_VIDEO:
                    mPlaybackParam.entityType = PlaybackUtil.PB_VIDEO;
                    break;
                default:
                    mPlaybackParam.entityType = PlaybackUtil.PB_PURE_PLAY_BACK;
                    break;
            }
        } else {
            if (PlaybackUtil.CALLBACK_TYPE_FLOW.equals(callbackType)) {
                isFlowRoom = true;
            }
            mPlaybackParam.entityType = PlaybackUtil.PB_PURE_PLAY_BACK;
        }
        mBizParam.lessonId = GsonUtil.getAsString("courseId", response);
        // The business user number is copied from the playback params so the two agree.
        mBizParam.userNumber = mPlaybackParam.userNumber;
    }

    /**
     * Fills the params for a downloaded copy. The user comes from AppConstants rather than the
     * response, timestamp and expiry are fixed, and playType is stored raw as entityType without
     * the mapping online applies. startTime comes from lastPlayTime, so playback resumes where it
     * was left.
     */
    public void offline(JsonObject response) {
        if (response == null) {
            return;
        }
        String key = "classId";
        mPlaybackParam.bigRoomId = GsonUtil.getAsString(key, response);
        mPlaybackParam.userNumber = AppConstants.userId;
        mPlaybackParam.timestamp = "0";
        mPlaybackParam.expiresIn = "1";
        key = "encrypted";
        mPlaybackParam.isEncrypted = GsonUtil.getAsString(key, "0", response);
        mPlaybackParam.sessionId = "";
        mPlaybackParam.subRoomId = "";
        mPlaybackParam.isDefPlay = true;
        key = "playType";
        mPlaybackParam.entityType = GsonUtil.getAsString(key, response);
        mPlaybackParam.isOffline = true;
        key = "lastPlayTime";
        mPlaybackParam.startTime = GsonUtil.getAsInt(key, response);
        key = "videoPath";
        mPlaybackParam.path = GsonUtil.getAsString(key, response);
        key = "signalPath";
        mPlaybackParam.signal = GsonUtil.getAsString(key, response);
        // "/all.json" is appended only to a non-empty signal path, e.g. "/data/c1" becomes
        // "/data/c1/all.json".
        if (!StringUtil.isEmpty(mPlaybackParam.signal)) {
            mPlaybackParam.signal = mPlaybackParam.signal + "/all.json";
        }
        key = "courseId";
        mBizParam.lessonId = GsonUtil.getAsString(key, response);
        mBizParam.userNumber = mPlaybackParam.userNumber;
    }

    /**
     * Field-based offline setup. Encryption is fixed at "0", playback starts at 0, and signal is
     * used exactly as given, with nothing appended.
     */
    public void offline(String classId, String lessonId, String path, String signal, String entityType) {
        mPlaybackParam.bigRoomId = classId;
        mPlaybackParam.userNumber = AppConstants.userId;
        mPlaybackParam.timestamp = "0";
        mPlaybackParam.expiresIn = "1";
        mPlaybackParam.isEncrypted = "0";
        mPlaybackParam.sessionId = "";
        mPlaybackParam.subRoomId = "";
        mPlaybackParam.isDefPlay = true;
        mPlaybackParam.entityType = entityType;
        mPlaybackParam.isOffline = true;
        mPlaybackParam.startTime = 0;
        mPlaybackParam.path = path;
        mPlaybackParam.signal = signal;
        mBizParam.lessonId = lessonId;
        mBizParam.userNumber = mPlaybackParam.userNumber;
    }

    @Override
    public VideoInfoParams getVideoInfoParams() {
        return mPlaybackParam;
    }

    @Override
    public BIZParams getBIZParams() {
        return mBizParam;
    }
}
