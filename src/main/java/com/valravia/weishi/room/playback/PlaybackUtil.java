/*
 * Builds a PlaybackInfoParam from an online response, an offline response or offline fields, and
 * loads it into the ZenbeRixPlayBackEngine singleton as a one-item data set. It then starts
 * FlowPlayActivity or PlaybackActivity. The constants are the values the entity type and callback
 * type are compared against.
 */
package com.valravia.weishi.room.playback;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager;
import com.valravia.weishi.App;
import com.valravia.weishi.R;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.SkinUtil;
import com.google.gson.JsonObject;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;

import java.util.ArrayList;
import java.util.List;

public class PlaybackUtil {
    /**
     * Compared with callbackType in PlaybackInfoParam.online to mark a flow room.
     */
    public static final String CALLBACK_TYPE_FLOW = "2"; //查流暖

    /**
     * The three entity type values online assigns; offline stores playType unchanged.
     */
    public static final String PB_PLAY_BACK = "1";//普通点播
    public static final String PB_VIDEO = "2"; //视频图片
    public static final String PB_PURE_PLAY_BACK = "3";//GT点播


    public static void entryRoom(Context context, JsonObject response) {
        entryRoom(context, response, null, null);
    }

    public static void entryRoom(Context context, JsonObject response, String classId, String lessonId) {
        PlaybackInfoParam param = new PlaybackInfoParam();
        param.online(response);
        entry(context, param);
    }

    public static void offlinePlay(Context context, JsonObject response) {
        PlaybackInfoParam param = new PlaybackInfoParam();
        param.offline(response);
        entry(context, param);
    }

    public static void offlinePlay(Context context, String classId, String lessonId, String path, String signal, String entityType) {
        PlaybackInfoParam param = new PlaybackInfoParam();
        param.offline(classId, lessonId, path, signal, entityType);
        entry(context, param);
    }

    /**
     * Configures the engine completely before starting either activity, so the new screen finds
     * its data already loaded.
     */
    private static void entry(Context context, PlaybackInfoParam param) {
        // The skin is initialised for every entity type except PB_PLAY_BACK ("1"), including a
        // null entity type.
        if (!PB_PLAY_BACK.equals(param.getVideoInfoParams().getEntityType())) {
            SkinUtil.initSkin();
        }
        List<IVideoInfoParams> params = new ArrayList<>();
        params.add(param);
        // The player environment is set from the deploy type before the engine loads.
        PlayerConstants.PLAYER_ENV = DeployUtil.getPlaybackDeployType();
        ZenbeRixPlayBackEngine.getInstance().setDataSet(params);

        Application application = App.getInstance();
        ZenbeRixPlayBackEngine.getInstance().setApplication(application);
        ZenbeRixPlayBackEngine.getInstance().setSupportBackgroundAudio(true);
        ZenbeRixPlayBackEngine.getInstance().load();

        // The loading resource is overridden before the activity starts, so the custom wait image
        // is the one shown.
        ResFlavorManager.set("wzl_loading.svga", R.mipmap.weishi_bg_wait_teacher, R.mipmap.weishi_ic_transparent);
        //默认等待老师，不使用sdk默认等待
        if (param.isFlowRoom()) {
            context.startActivity(new Intent(context, FlowPlayActivity.class));
        } else {
            context.startActivity(new Intent(context, PlaybackActivity.class));
        }
    }
}
