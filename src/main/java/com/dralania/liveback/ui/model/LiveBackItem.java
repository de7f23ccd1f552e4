package com.dralania.liveback.ui.model;

import com.dralania.liveback.ui.constant.PBConstants;

/**
 * One playable lesson of a liveback list: its title and time, whether it may be played, how to
 * play it (online params or a downloaded file) and whether the play token is resolved first.
 */
public class LiveBackItem extends LiveBackBaseItem {
    public String title;
    public String courseTime;
    public LiveBackInfoModel.Flag canPlayback;
    public LiveBackInfoModel.PlayParam playParams;
    /**
     * The folder of the downloaded video and signal files (offline).
     */
    public String filePath;
    public boolean useToken;

    @Override
    PBConstants.EntityType getEntityType() {
        return playParams != null ? playParams.entityType : entityType;
    }
}
