/*
 * Plays a pseudo-live video from an ordered list of CDN entries. It exposes all their URLs as one
 * row and the current entry as a decoded URL. The constructor copies each CDN URL into urls[0][i]
 * in list order, and isDataValid reports whether that copy happened. switchCDN moves cdnIndex
 * forward one step at a time until the last entry, and getUrl reads the entry at that index from
 * the original info. Definitions and custom info are not supported.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.PseudoLiveVideoInfo;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.util.Utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class PseudoLiveDataSource implements DataSource {
    /**
     * Index of the CDN entry in use; switchCDN keeps it below cdnSize.
     */
    private int cdnIndex = 0;
    private int cdnSize;
    /**
     * Kept for getUrl, which reads the raw entry from here rather than from the copied urls.
     */
    private final PseudoLiveVideoInfo playbackInfo;
    /**
     * Stays null when the info, its videoInfo or its cdnList is missing.
     */
    private String[][] urls;
    private final List<VideoDefinition> videoDefinitionList;

    public PseudoLiveDataSource(PseudoLiveVideoInfo pseudoLiveVideoInfo) {
        this.playbackInfo = pseudoLiveVideoInfo;
        this.videoDefinitionList = new ArrayList();
        // An early return leaves urls null and cdnSize 0, and isDataValid then reports false.
        if (pseudoLiveVideoInfo == null || pseudoLiveVideoInfo.videoInfo == null || pseudoLiveVideoInfo.videoInfo.cdnList == null) {
            return;
        }
        this.cdnSize = pseudoLiveVideoInfo.videoInfo.cdnList.size();
        // Example: 3 CDN entries give a 1×3 array with urls[0] = {u0, u1, u2}.
        this.urls = (String[][]) Array.newInstance(String.class, 1, this.cdnSize);
        for (int i = 0; i < this.cdnSize; i++) {
            this.urls[0][i] = pseudoLiveVideoInfo.videoInfo.cdnList.get(i).url;
        }
    }

    public boolean isDataValid() {
        return this.urls != null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getUrl() {
        // Passes the entry through Utils.decodeUrl, whereas getUrls returns the stored strings
        // unchanged; with cdnIndex 1 and cdnSize 3 it reads entry 1.
        return Utils.decodeUrl(this.playbackInfo.videoInfo.cdnList.get(this.cdnIndex % this.cdnSize).url);
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String[][] getUrls() {
        return this.urls;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPlayerType(PlayerType playerType) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void fillCustomInfo(CustomParams customParams) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean isDirectStreaming() {
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPreferredDefinitions(Iterable<VideoDefinition> iterable) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean switchDefinition(VideoDefinition definition) {
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean switchCDN() {
        int i = this.cdnIndex;
        // With cdnSize 2 the first call moves 0 to 1 and returns true, and later calls return
        // false; with cdnSize 0 or 1 every call returns false.
        if (i + 1 < this.cdnSize) {
            this.cdnIndex = i + 1;
            return true;
        }
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getVideoCdn() {
        return null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void release() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void make() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public List<VideoDefinition> getDefinitionList() {
        // Returns null, not the empty videoDefinitionList.
        return null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void retry() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener onDataSourceStateChangeListener) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public VideoDefinition getCurrentDefinition() {
        return null;
    }
}
