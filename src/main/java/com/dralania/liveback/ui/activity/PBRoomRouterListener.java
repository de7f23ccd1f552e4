/*
 * Declares the set of operations that the playback-room screens and views call on one shared
 * router object, with no behavior of its own. The operations cover room and player setup, point
 * saving and deletion, cloud dot requests, iframe handling, and playback switching. Some are
 * accessors that return the current player view, item, entity type, local mark points and a decor
 * bitmap. Because it extends Serializable, an implementation can be passed as a Serializable
 * value, provided its own fields serialize too.
 */
package com.dralania.liveback.ui.activity;

import android.graphics.Bitmap;

import com.dralania.liveback.ui.constant.PBConstants;
import com.dralania.liveback.ui.model.EduCloudDotModel;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.dralania.liveback.ui.model.PBMarkPoint;
import com.dralania.liveback.ui.view.LiveBackPlayerView;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public interface PBRoomRouterListener extends Serializable {

    void quitPBRoom();

    void outSideOptionsControl(boolean toSmallModule);

    /**
     * Takes the same seven arguments as initPBRoom.
     */
    void initVideoPlayer(String dataSource, String sessionId, String token, String userId, String userName, String siteId, PBConstants.EntityType type);

    void initPBRoom(String dataSource, String sessionId, String token, String userId, String userName, String siteId, PBConstants.EntityType type);

    /**
     * 退出时处理互动
     */
    void iframeExit();

    /**
     * 展示视频分段列表
     */
    void videoListComplete();

    void savePointSuccess();

    void savePointFail();

    void deletePoint(Long id);

    void requestEduCloudDotSuccess(EduCloudDotModel model);

    void requestEduCloudDotFailed(int first, String second);

    void releaseResource();

    List<PBMarkPoint> getLocalMarkPoints();

    void showPicturePreview(String url);

    void showIframeOperationFragment(JsonObject data);

    Bitmap getDecorViewBitmap();

    void doCancelOptions();

    void doErrorTry();

    void doGoneSmallContainer();

    void showMessage(int resId);

    void doSwitchVideoAndPPT();

    void markPoint();

    void doPlayNext();

    void doOperationChatView(boolean toOpen);

    void doSelectPlayBack(String licenseId);

    PBConstants.EntityType currentPureEntity();

    LiveBackPlayerView getVideoPlayer();

    LiveBackItem getCurrentLiveBackItem();
}
