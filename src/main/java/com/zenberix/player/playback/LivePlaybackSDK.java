package com.zenberix.player.playback;

import android.content.Context;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.player.playback.dataloader.OnEnterPBRoomMessageListener;
import com.zenberix.player.playback.mocklive.PBRoomImpl;

import java.io.File;

/**
 * Entry of the playback SDK: builds the playback room of a recorded class.
 */
public class LivePlaybackSDK {

    /**
     * Offline room: the downloaded video file and the folder its signal files were unpacked to.
     */
    public static PBRoom newPlayBackRoom(Context context, long roomId, LPConstants.LPDeployType deployType,
                                         File videoFile, String signalFilePath) {
        return new PBRoomImpl(context, roomId, deployType, videoFile, signalFilePath);
    }

    /**
     * Online room entered with a play token: the token is all the room info request carries.
     */
    public static PBRoom newPlayBackRoom(Context context, long roomId, String token, LPConstants.LPDeployType deployType,
                                         OnEnterPBRoomMessageListener listener) {
        return new PBRoomImpl(context, roomId, token, deployType, listener);
    }

    /**
     * Online room entered with the partner's signed parameters (sign, user number, timestamp,
     * validity, encryption flag, partner id).
     */
    public static PBRoom newPlayBackRoom(Context context, long roomId, String sign, String userNumber, String timestamp,
                                         String expiresIn, String isEncrypted, String partnerId,
                                         LPConstants.LPDeployType deployType, OnEnterPBRoomMessageListener listener) {
        return new PBRoomImpl(context, roomId, sign, userNumber, timestamp, expiresIn, isEncrypted, partnerId,
                deployType, listener);
    }
}
