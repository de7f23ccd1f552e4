/*
 * Plays a video that was downloaded earlier, taking its file path and session list from a download
 * task's progress record. make() must run first: it looks up the task keyed by the entity number
 * followed by the user number, then stores the progress, its file path and its session list.
 * getUrl, fillCustomInfo and getVideoCdn read that stored state. fillCustomInfo finds the session
 * whose id equals the session number given to the constructor and copies its ids into the custom
 * params. Only one UNKNOWN definition is offered, and the definition and CDN switches do nothing.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import android.text.TextUtils;

import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.player.PlayerType;

import java.util.ArrayList;
import java.util.List;

public class CacheDataSource implements DataSource {
    private String path;
    private PlayerType playerType;
    /**
     * Progress snapshot taken by make(); path and sessionInfos are copied from it.
     */
    private Progress progress;
    /**
     * Session matched by the last fillCustomInfo call; reset to null at the start of each call.
     */
    private SessionInfo sessionInfo;
    private List<SessionInfo> sessionInfos;
    /**
     * Empty until make(), then holds exactly one UNKNOWN entry.
     */
    private List<VideoDefinition> definitions = new ArrayList();
    private String entityNumber;
    private String targetSession;
    private String userNumber;

    /**
     * Only stores identifiers; nothing is looked up until make() runs.
     */
    public CacheDataSource(String entityNumber, String userNumber, String sessionNumber) {
        this.entityNumber = entityNumber;
        this.userNumber = userNumber;
        this.targetSession = sessionNumber;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getUrl() {
        // Null until make() has copied the progress's file path.
        return this.path;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String[][] getUrls() {
        return (String[][]) null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public boolean isDirectStreaming() {
        return false;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void fillCustomInfo(CustomParams customParams) {
        // Returns without filling anything before make() has run, since sessionInfos is still null
        // then.
        if (customParams == null || this.sessionInfos == null) {
            return;
        }
        // Cleared first so a match from an earlier call does not survive when the target session
        // is no longer in the list.
        this.sessionInfo = null;
        for (SessionInfo info : this.sessionInfos) {
            // TextUtils.equals also matches when both ids are null.
            if (TextUtils.equals(info.sessionId, this.targetSession)) {
                this.sessionInfo = info;
                break;
            }
        }
        if (this.sessionInfo == null) {
            return;
        }
        // An empty or null classId gives "2", and any non-empty classId such as "c1" gives "3".
        customParams.entityType = TextUtils.isEmpty(this.sessionInfo.classId) ? "2" : "3";
        customParams.videoId = this.sessionInfo.videoId;
        customParams.sessionId = this.sessionInfo.sessionId;
        customParams.partnerId = this.sessionInfo.partnerId;
        this.sessionInfos.indexOf(this.sessionInfo);
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void setPreferredDefinitions(Iterable<VideoDefinition> iterable) {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void release() {
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public void make() {
        // Clearing before adding keeps exactly one entry when make() is called repeatedly.
        this.definitions.clear();
        this.definitions.add(VideoDefinition.UNKNOWN);
        // The task key is plain concatenation: entity "12" and user "34" give "1234".
        this.progress = OkDLCore.getInstance().getTask(this.entityNumber + this.userNumber).getProgress();
        this.sessionInfos = this.progress.sessionInfos;
        this.path = this.progress.filePath;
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
        return null;
    }

    @Override // com.zenberix.wzzbvideoplayer.playerdatasource.DataSource
    public String getVideoCdn() {
        // Reads the first session's cdn rather than the matched session's, and needs make() to
        // have filled sessionInfos.
        return this.sessionInfos.get(0).cdn;
    }
}
