/*
 * Picks one engine-specific manager for the room, holds it and forwards calls to it. init reads
 * the room's engine type from the SDK context, builds the matching manager once and hands it any
 * listener set earlier. Until then, each delegating method returns null or does nothing. destroy
 * tears the manager down and drops the context.
 */
package com.zenberix.livecore.wrapper.impl;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.norsaro.room.Room;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.livecore.wrapper.LPAVManager;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.impl.avsdk.LPAVSDKManager;
import com.zenberix.livecore.wrapper.impl.trtc.LPTRTCManager;
import com.zenberix.livecore.wrapper.impl.vod.LPVodManager;
import com.zenberix.livecore.wrapper.impl.xstream.LPXStreamManager;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;

/**
 * 初始化音视频类型
 * 1.初始化监听
 * 2、根据房间引擎类型进行初始化
 */
public class LPAVManagerImpl implements LPAVManager {

    /**
     * Null until the first init. It is set at most once, because init returns early when it is
     * already set and destroy does not clear it.
     */
    private LPAVManagerBase managerGlobal;
    /**
     * Holds a listener only while no manager exists; init passes it on.
     */
    private LPAVListener lpavListener;
    private LPSDKContext sdkContext;
    /**
     * Only stored and returned by this class; it is not forwarded to the manager here.
     */
    private int audioModel = 3;

    public LPAVManagerImpl(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public LivePlayer getLivePlayer() {
        // Only the AV_SDK manager exposes a LivePlayer; any other engine, or no manager yet,
        // yields null.
        if (managerGlobal instanceof LPAVSDKManager) {
            return ((LPAVSDKManager) managerGlobal).getLivePlayer();
        }
        return null;
    }

    @Override
    public void setVolumeMode(boolean useHiddenVolume) {
        if (managerGlobal == null) {
            return;
        }
        managerGlobal.setVolumeMode(useHiddenVolume);
    }

    @Override
    public void setDownLinkType(LPConstants.LPLinkType type) {
        if (managerGlobal == null) {
            return;
        }
        managerGlobal.setDownLink(type);
    }

    @Override
    public void setAudioModel(int audioModel) {
        this.audioModel = audioModel;
    }

    @Override
    public int getAudioModel() {
        return audioModel;
    }

    @Override
    public LPRecorder getRecorder() {
        if (managerGlobal == null) {
            return null;
        }
        return managerGlobal.getLPRecorder();
    }

    @Override
    public LPPlayer getPlayer() {
        if (managerGlobal == null) {
            return null;
        }
        return managerGlobal.getLPPlayer();
    }

    @Override
    public void init(int role, LPMediaServerInfoModel mediaServerInfoModel) {
        // Later calls are logged and ignored, so their role and server info have no effect.
        if (managerGlobal != null) {
            LPFileLog.d(LPAVManagerImpl.class, "managerGlobal != null");
            return;
        }
        // Room info must be non-null at the first init, because it is read here.
        LPPlayerType lpPlayerType = sdkContext.getRoomInfo().roomEngineType;
        if (lpPlayerType == LPPlayerType.XStream_SDK) {
            managerGlobal = new LPXStreamManager(sdkContext, mediaServerInfoModel, role);
        } else if (lpPlayerType == LPPlayerType.AV_SDK) {
            managerGlobal = new LPAVSDKManager(sdkContext, mediaServerInfoModel, role);
        }else if (lpPlayerType == LPPlayerType.VOD_SDK){ //点播
            // The VOD manager is built from the context alone; role and server info are not used
            // for it.
            managerGlobal = new LPVodManager(sdkContext);
        }else if (lpPlayerType == LPPlayerType.TRTC_SDK) { // Tencent TRTC
            managerGlobal = new LPTRTCManager(sdkContext, mediaServerInfoModel, role);
        }
        // Passes on the listener cached before init, which is null if none was set.
        managerGlobal.setLPPlayerListener(lpavListener);
    }



    @Override
    public LPRecorder getTeamworkRecorder() {
        if (managerGlobal == null) {
            return null;
        }

        // Only XStream has a separate teamwork recorder; other engines reuse the main recorder.
        // getTeamworkPlayer returns the main player for all engines.
        if (managerGlobal instanceof LPXStreamManager) {
            return managerGlobal.getTeamworkRecoder();
        }
        return managerGlobal.getLPRecorder();
    }

    @Override
    public LPPlayer getTeamworkPlayer() {
        if (managerGlobal == null) {
            return null;
        }
        return managerGlobal.getLPPlayer();
    }

    @Override
    public void enterTeamworkRoom() {
        if (managerGlobal == null) {
            return;
        }
        managerGlobal.enterTeamworkRoom();
    }

    @Override
    public void leaveTeamworkRoom() {
        if (managerGlobal == null) {
            return;
        }
        managerGlobal.leaveTeamworkRoom();
    }

    @Override
    public String getVersion() {
        if (sdkContext == null || sdkContext.getRoomInfo() == null) {
            return "";
        }
        String version = "";
        // Only XStream reports a version, as a label followed by Room.getEngineVersion(); other
        // engines give an empty string.
        if (sdkContext.getRoomInfo().roomEngineType == LPPlayerType.XStream_SDK) {
            version = "XStream_SDK：" + Room.getEngineVersion();
        }
        return version;
    }

    @Override
    public void setLPPlayerListener(LPAVListener listener) {
        // After init the listener goes straight to the manager and is not cached in this class.
        if (managerGlobal == null) {
            lpavListener = listener;
        } else {
            managerGlobal.setLPPlayerListener(listener);
        }
    }

    @Override
    public void destroy() {
        if (managerGlobal != null) {
            managerGlobal.destroy();
            // The context is dropped only when a manager existed, so getVersion returns empty
            // afterwards. managerGlobal stays set, so a later init returns early.
            sdkContext = null;
        }
    }
}
