/*
 * Records a user's video width and height, with a first-frame type that defaults to Null.
 */
package com.zenberix.livecore.models;

import com.zenberix.livecore.context.LPConstants;

public class LPVideoSizeModel {

    public String userId;
    public int width;
    public int height;

    public LPConstants.FirstFrameType firstFrameType = LPConstants.FirstFrameType.Null;

    public LPVideoSizeModel(String userId, int width, int height) {
        this.userId = userId;
        this.width = width;
        this.height = height;
    }
    public LPVideoSizeModel(String userId, int width, int height,LPConstants.FirstFrameType firstFrameType) {
        this.userId = userId;
        this.width = width;
        this.height = height;
        this.firstFrameType = firstFrameType;
    }

    /**
     * Equal when user id, width and height match. firstFrameType is ignored, so the same size with
     * a different frame type still counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof LPVideoSizeModel){
            LPVideoSizeModel videoSizeModel =  (LPVideoSizeModel) obj;

            return userId.equals(videoSizeModel.userId) && width == videoSizeModel.width && height == videoSizeModel.height;
        }else {
            return false;
        }
    }
}
