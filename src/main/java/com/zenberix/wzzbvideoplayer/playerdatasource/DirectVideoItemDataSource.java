/*
 * Plays a single direct video item whose urls array lists alternative addresses for the same
 * video, tried one at a time. make() sets the path to the first URL and reports a fixed 720P
 * definition. switchCDN then moves forward through the remaining URLs in order. cdnIndex and path
 * are the shared state: after a successful switch, path holds urls[cdnIndex]. getUrls returns the
 * whole array as a single row.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.player.PlayerType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class DirectVideoItemDataSource implements DataSource {
    /**
     * Index of the URL in use; it starts at 0, matching make()'s choice of urls[0], and only
     * grows.
     */
    private int cdnIndex;
    private List<VideoDefinition> definitions = new ArrayList();
    private String path;
    private PlayerType playerType;
    private DirectVideoItem videoItem;

    public DirectVideoItemDataSource(DirectVideoItem directVideoItem) {
        this.videoItem = directVideoItem;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getUrl() {
        return this.path;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String[][] getUrls() {
        DirectVideoItem directVideoItem = this.videoItem;
        // Returns null when there is no item or its URL array is empty.
        if (directVideoItem != null && directVideoItem.urls.length > 0) {
            // Allocates a 1×n array and then replaces row 0 with the item's own array, so the
            // single row is that array object.
            String[][] strArr = (String[][]) Array.newInstance(String.class, 1, this.videoItem.urls.length);
            strArr[0] = this.videoItem.urls;
            return strArr;
        }
        return (String[][]) null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void fillCustomInfo(CustomParams customParams) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getVideoCdn() {
        return null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void release() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean isDirectStreaming() {
        return true;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void retry() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener onDataSourceStateChangeListener) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPreferredDefinitions(Iterable<VideoDefinition> iterable) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean switchDefinition(VideoDefinition definition) {
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void make() {
        // The two steps are independent: one sets the path, the other sets the definition list.
        makePath();
        makeDefinitions();
    }

    private void makeDefinitions() {
        // Clearing keeps exactly one 720P entry when make() is repeated.
        this.definitions.clear();
        this.definitions.add(VideoDefinition._720P);
    }

    private void makePath() {
        DirectVideoItem directVideoItem = this.videoItem;
        // Leaves the path null when there are no URLs.
        if (directVideoItem != null && directVideoItem.urls.length > 0) {
            this.path = this.videoItem.urls[0];
        }
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean switchCDN() {
        // Example with 3 URLs: index 0 to 1 returns true, 1 to 2 returns true, and at 2 it returns
        // false with the path still urls[2]; it does not wrap around.
        if (this.cdnIndex < this.videoItem.urls.length - 1) {
            this.cdnIndex++;
            this.path = this.videoItem.urls[this.cdnIndex];
            return true;
        }
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public List<VideoDefinition> getDefinitionList() {
        return this.definitions;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public VideoDefinition getCurrentDefinition() {
        // Fixed value, matching the single entry set by makeDefinitions.
        return VideoDefinition._720P;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }
}
