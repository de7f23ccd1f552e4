package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.player.PlayerType;

import java.util.List;

/**
 * Where a player gets what it plays: the URL(s) of the current definition and CDN, the
 * definitions on offer, and switching between them.
 */
public interface DataSource {
    String getUrl();

    String[][] getUrls();

    void setPlayerType(PlayerType playerType);

    void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions);

    void release();

    boolean isDirectStreaming();

    void make();

    List<VideoDefinition> getDefinitionList();

    boolean switchDefinition(VideoDefinition definition);

    boolean switchCDN();

    void retry();

    void setDataSourceReadyListener(OnDataSourceStateChangeListener listener);

    VideoDefinition getCurrentDefinition();

    void fillCustomInfo(CustomParams customParams);

    String getVideoCdn();
}
