/*
 * Plays a single fixed path or URL given at construction, with one UNKNOWN definition and no
 * definition or CDN switching. It also carries an optional signal location, which fillCustomInfo
 * copies into the custom params. getSignal returns the supplied signal when it is non-empty.
 * Otherwise an absolute path yields a file name in the same directory, and anything else yields an
 * empty string.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import android.text.TextUtils;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.player.PlayerType;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class PathDataSource implements DataSource {
    /**
     * Null until make(), so getDefinitionList returns null before then.
     */
    private List<VideoDefinition> definitions;
    private PlayerType playerType;
    private String path;
    private String signal;

    public PathDataSource(String path, String signal) {
        this.path = path;
        this.signal = signal;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getUrl() {
        return this.path;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String[][] getUrls() {
        if (this.path != null) {
            // A 1×1 array whose only cell is the path.
            String[][] strArr = (String[][]) Array.newInstance(String.class, 1, 1);
            strArr[0][0] = this.path;
            return strArr;
        }
        return (String[][]) null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPreferredDefinitions(Iterable<VideoDefinition> iterable) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void release() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean isDirectStreaming() {
        return true;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void make() {
        // Creates a new list on each call, so a list handed out earlier is not changed by a later
        // make().
        this.definitions = new ArrayList();
        this.definitions.add(VideoDefinition.UNKNOWN);
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public List<VideoDefinition> getDefinitionList() {
        return this.definitions;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean switchDefinition(VideoDefinition definition) {
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean switchCDN() {
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void retry() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener onDataSourceStateChangeListener) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public VideoDefinition getCurrentDefinition() {
        return VideoDefinition.UNKNOWN;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void fillCustomInfo(CustomParams customParams) {
        // Needs non-null customParams; the signal is worked out again from the current state on
        // every call.
        customParams.signal = getSignal();
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getVideoCdn() {
        return null;
    }

    public String getSignal() {
        // Example of the derived case: path "/data/videos/a.mp4" with no signal gives
        // "/data/videos" + separator + "all.json", which is "/data/videos/all.json".
        if (!TextUtils.isEmpty(this.signal)) {
            return this.signal;
        }
        // local files: the signal file sits next to the video
        if (TextUtils.isEmpty(getUrl()) || !getUrl().startsWith("/")) {
            return "";
        }
        String parent = new File(getUrl()).getParent();
        return parent + File.separator + "all.json";
    }
}
