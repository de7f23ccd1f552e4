/*
 * Describes a video played from a direct path, with room, entity and signing values as public
 * fields, and builds player parameters from them.
 */
package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import com.zenberix.wzzbvideoplayer.bean.WzzbVideoParams;

public class PathParams extends VideoInfoParams {

    public String path;
    public boolean isOffline;
    /** room number */
    public String roomNumber;
    public String entityNumber;
    public String entityType;

    public String partnerId;

    public String vid;

    public String isEncrypted;

    public String sign;

    /**
     * Built by the first createVideoParams call and returned unchanged after that.
     */
    private WzzbVideoParams params;

    public String getVideoPath() {
        return path;
    }


    @Override
    public boolean isOffline() {
        return isOffline;
    }

    @Override
    public boolean isDefPlay() {
        return isDefPlay;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    @Override
    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public WzzbVideoParams createVideoParams() {
        // Only the first call copies the fields. Every later call returns the same instance, so
        // changes to path, sign or any other field made afterwards do not reach it. The session is
        // fixed at "0".
        if(params==null){
            params = new WzzbVideoParams();
            params.isEncrypted = isEncrypted;
            params.sign = sign;
            params.entityNumber = entityNumber;
            params.entityType = entityType;
            params.partnerId = partnerId;
            params.path = path;
            params.vid = vid;
            params.sessionId = "0";
            params.roomNumber = roomNumber;
        }
        return params;
    }
}
