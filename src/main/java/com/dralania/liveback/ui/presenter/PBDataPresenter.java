/*
 * Playback presenter contract: read the playlist, open the current or next item, flag and
 * periodically upload mark-point changes, and fetch cloud dots.
 */
package com.dralania.liveback.ui.presenter;

import com.dralania.liveback.ui.constant.PBConstants;
import com.dralania.liveback.ui.model.LiveBackItem;

import java.util.List;

public interface PBDataPresenter extends PBBasePresenter {
    List<LiveBackItem> getPlayBackItems();

    void initPlayENV(boolean isSwitchVideo);

    void changePointState();

    PBConstants.EntityType currentEntityType();

    void getEduCloudDotList();

    void startAsyncPoint();
}
