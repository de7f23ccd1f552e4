/*
 * Mutable implementation of ZenbeRixVideoInfo whose setters fill fields that the interface getters
 * return unchanged. Only getDefinitionWithExtraInfo computes anything: it picks the entry matching
 * the current definition from the extra-info list. Cached session data is stored as a list plus a
 * selected entry through setCacheSessionInfos. That is the same pair shape CacheProgressTask
 * passes to its listener on a successful fetch. Fields left unset stay null, or 0 for duration and
 * videoId.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

import java.util.List;

public class RuntimeVideoInfo implements ZenbeRixVideoInfo {
    private IVideoInfo videoInfo;
    private IVideoParams videoParams;
    private String path;
    private String title;
    private BIZParams  bizParams;
    private VideoDefinition definition;
    private List<VideoDefinition> definitions;
    /**
     * Candidate list scanned by getDefinitionWithExtraInfo; it needs to be set before that method
     * is called.
     */
    private List<VideoDefinitionWithExtraInfo> definitionWithExtraInfo;
    private String errorMsg;
    private SessionInfo sessionInfo;
    private List<SessionInfo> sessionInfos;
    /**
     * Stays 0 until setDuration is called.
     */
    private int duration;
    private String playIndex;
    private long videoId;

    public String getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(String playIndex) {
        this.playIndex = playIndex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoInfo(IVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
    /**
     * Provides the list that getDefinitionWithExtraInfo searches and
     * getSupportedDefinitionListWithExtraInfo returns as is.
     */
    public void setDefinitionWithExtraInfo (List<VideoDefinitionWithExtraInfo> definitionWithExtraInfo) {
        this.definitionWithExtraInfo = definitionWithExtraInfo;
    }
    /**
     * Backs getVideoTitle; the setter name differs from the field name title.
     */
    public void setVideoTitle(String title) {
        this.title = title;
    }
    @Override
    public IVideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public BIZParams getBIZParams() {
        return bizParams;
    }

    @Override
    public IVideoParams getVideoParams() {
        return videoParams;
    }

    public void setBIZParams(BIZParams bizParams) {
        this.bizParams = bizParams;
    }

    @Override
    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    @Override
    public int getDuration() {
        return this.duration;
    }

    @Override
    public VideoDefinition getDefinition() {
        return definition;
    }

    @Override
    public List<VideoDefinition> getSupportedDefinitionList() {
        return definitions;
    }

    @Override
    public VideoDefinitionWithExtraInfo getDefinitionWithExtraInfo() {
        // Compares each entry's definition to the current one with ==. The first match is
        // returned, or null when nothing matches. For example, if definition is set but no entry
        // carries it, the result is null.
        for (VideoDefinitionWithExtraInfo video: definitionWithExtraInfo) {
            if (video.getVideoDefinition() == definition)
                return video;
        }
        return null;
    }

    @Override
    public List<VideoDefinitionWithExtraInfo> getSupportedDefinitionListWithExtraInfo() {
        return definitionWithExtraInfo;
    }

    @Override
    public String getVideoTitle() {
        return title;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setVideoParams(IVideoParams videoParams) {
        this.videoParams = videoParams;
    }

    /**
     * Stores the full session list and the chosen session together, so getSessionInfos and
     * getSessionInfo always reflect one call.
     */
    public void setCacheSessionInfos(List<SessionInfo> sessionInfos, SessionInfo sessionInfo) {
        this.sessionInfos = sessionInfos;
        this.sessionInfo = sessionInfo;
    }
    public SessionInfo getSessionInfo() {
        return this.sessionInfo;
    }

    public List<SessionInfo> getSessionInfos() {
        return this.sessionInfos;
    }

    public void setDefinition(VideoDefinition definition) {
        this.definition = definition;
    }

    public void setDuration (int duration) {
        this.duration = duration;
    }

    public void setDefinitions(List<VideoDefinition> definitions) {
        this.definitions = definitions;
    }
}
