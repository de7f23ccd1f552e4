/*
 * Serves a set of ready-made stream URLs, one per definition, and lets the player switch between
 * them. make() runs three steps in order: it collects every stream's definition, chooses the
 * current definition, and then resolves the path for that definition. These steps share the
 * definitions list and currentDefinition. The first stream's definition is the default, and it is
 * replaced by the earliest preferred definition that some stream offers, so
 * setPreferredDefinitions must be called before make() to have any effect. switchDefinition later
 * changes the definition and the path without rebuilding the list.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.player.PlayerType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirectStreamsDataSource implements DataSource {
    /**
     * Starts as UNKNOWN, but make() overwrites it; it becomes null when the stream list is null or
     * empty.
     */
    private VideoDefinition currentDefinition;
    private List<VideoDefinition> definitions;
    private String path;
    private PlayerType playerType;
    /**
     * Read only inside make(), so changing it later has no effect until make() runs again.
     */
    private Iterable<VideoDefinition> preferredDefinitions;
    private List<DirectStreamItem> streams;

    public DirectStreamsDataSource(List<DirectStreamItem> streams) {
        this.definitions = new ArrayList();
        this.currentDefinition = VideoDefinition.UNKNOWN;
        this.streams = streams;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getUrl() {
        return this.path;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String[][] getUrls() {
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
    public boolean switchCDN() {
        return false;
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
    public void make() {
        // fillDefinitions must run before makeCurrentDefinition, because preferred entries are
        // checked against the collected list.
        fillDefinitions();
        makeCurrentDefinition();
        makePathByDefinition(this.currentDefinition);
    }

    private void fillDefinitions() {
        List<DirectStreamItem> list = this.streams;
        // A null stream list leaves the definitions untouched, including any from an earlier
        // make().
        if (list != null) {
            this.definitions.clear();
            for (DirectStreamItem item : list) {
                // One entry per stream in stream order; duplicates are kept.
                this.definitions.add(item.definition);
            }
        }
    }

    private void makeCurrentDefinition() {
        VideoDefinition definition;
        List<DirectStreamItem> list = this.streams;
        // Example: streams with definitions A then B give A here; preferred [C, B] then changes it
        // to B, because C is not offered.
        this.currentDefinition = list != null && list.size() > 0 ? this.streams.get(0).definition : null;
        Iterable<VideoDefinition> preferred = this.preferredDefinitions;
        // A null or empty preference list keeps the first stream's definition.
        if (preferred == null || !preferred.iterator().hasNext()) {
            return;
        }
        // first preferred definition that is actually available wins
        Iterator<VideoDefinition> it = this.preferredDefinitions.iterator();
        while (true) {
            if (it.hasNext()) {
                definition = it.next();
                if (this.definitions.contains(definition)) {
                    break;
                }
            } else {
                definition = null;
                break;
            }
        }
        // Null only when no preferred entry is offered, and then the default from the first stream
        // stands.
        if (definition != null) {
            this.currentDefinition = definition;
        }
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean switchDefinition(VideoDefinition definition) {
        // Accepts any definition and returns true; if no stream has it, makePathByDefinition finds
        // no match and the path keeps its previous value.
        this.currentDefinition = definition;
        makePathByDefinition(definition);
        return true;
    }

    private void makePathByDefinition(VideoDefinition definition) {
        List<DirectStreamItem> list = this.streams;
        // With no streams the path stays as it was, which is null before any match.
        if (list == null) {
            return;
        }
        for (DirectStreamItem item : list) {
            // Enum constants compare by identity. Because the loop does not stop, the last stream
            // with that definition supplies the path.
            if (item.definition == definition) {
                this.path = item.path;
            }
        }
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public List<VideoDefinition> getDefinitionList() {
        return this.definitions;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPreferredDefinitions(Iterable<VideoDefinition> iterable) {
        this.preferredDefinitions = iterable;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public VideoDefinition getCurrentDefinition() {
        return this.currentDefinition;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }
}
