package com.zenberix.pbvm.models.enterroomparams;

import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;

/**
 * One playlist entry of the playback engine: where the video comes from and the business flags of
 * the screen that plays it.
 */
public interface IVideoInfoParams {
    VideoInfoParams getVideoInfoParams();

    BIZParams getBIZParams();
}
