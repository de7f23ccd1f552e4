/*
 * Declares the audio/video manager. After init with a role and media server info, it hands out the
 * recorder and player and their teamwork counterparts. It also exposes downlink, volume and
 * audio-mode settings, teamwork room entry and exit, an engine version string, a listener hook and
 * destroy.
 */
package com.zenberix.livecore.wrapper;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;

/**
 * 音视频管理
 * 按房间引擎类型提供 LPRecorder, LPPlayer
 */
public interface LPAVManager {

    LivePlayer getLivePlayer();

    void setVolumeMode(boolean useHiddenVolume);

    void setDownLinkType(LPConstants.LPLinkType linkType);

    void setAudioModel(int audioModel);

    int getAudioModel();

    LPRecorder getRecorder();

    LPPlayer getPlayer();

    void init(int role, LPMediaServerInfoModel mediaServerInfoModel);

    LPRecorder getTeamworkRecorder();

    LPPlayer getTeamworkPlayer();

    void enterTeamworkRoom();

    void leaveTeamworkRoom();

    String getVersion();

    void setLPPlayerListener(LPAVListener listener);

    void destroy();

}
