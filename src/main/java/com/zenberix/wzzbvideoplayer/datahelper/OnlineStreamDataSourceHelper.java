/*
 * Tracks where the video comes from and which definition is chosen. A caller either sets one
 * streaming URL (SID mode) or a list of per-definition stream items (SID_WITH_DEFINITION mode).
 * The list path records the definitions the server offers, picks one, and copies the choice into a
 * RuntimeVideoInfo. getVideoUri then resolves the URL for the current mode, and
 * changeSelectedDefinition switches the choice. setPreferredDefinitions must be called before
 * setDirectStreamingUrls, or the preference is not used for that list.
 */
package com.zenberix.wzzbvideoplayer.datahelper;

import android.text.TextUtils;

import com.zenberix.wzzbvideoplayer.bean.OnlineStreamItem;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
import com.zenberix.wzzbvideoplayer.bean.RuntimeVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.VideoDefinitionWithExtraInfo;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

import java.util.ArrayList;
import java.util.List;

public class OnlineStreamDataSourceHelper {

    public enum DataSourceType {
        LOCAL_PATH, SID, SID_WITH_DEFINITION
    }

    private List<VideoDefinition> serverDefinitionList = new ArrayList<>();
    private VideoDefinition selectedDefinition;
    private String directStreamingUrl;
    private Iterable<VideoDefinition> preferredDefinitions; //用户偏好视频清晰度
    private List<OnlineStreamItem> onlineStreamItems;
    private int mCdnIndex = 0;

    /**
     * Stays LOCAL_PATH until one of the two URL setters is called.
     */
    private DataSourceType dataSourceType = DataSourceType.LOCAL_PATH;

    private RuntimeVideoInfo runtimeVideoInfo = new RuntimeVideoInfo();


    /**
     * Switches to a single URL with no known definitions, so the runtime info reports UNKNOWN and
     * a null definition list.
     */
    public void setStreamingUrl(String url) {
        this.dataSourceType = DataSourceType.SID;
        directStreamingUrl = url;

        runtimeVideoInfo.setDefinition(VideoDefinition.UNKNOWN);
        runtimeVideoInfo.setDefinitions(null);
    }

    /**
     * A null or empty list is ignored, which leaves the previous mode, items and selection in
     * place.
     */
    public void setDirectStreamingUrls(List<OnlineStreamItem> sidItems) {
        if (sidItems != null && sidItems.size() != 0) {
            this.dataSourceType = DataSourceType.SID_WITH_DEFINITION;
            onlineStreamItems = sidItems;
            List<VideoDefinitionWithExtraInfo> videoDefinitionExtraList = new ArrayList<>();
            // Cleared first so that calling this again replaces the server definitions instead of
            // adding to them.
            serverDefinitionList.clear();
            for (OnlineStreamItem item : sidItems) {
                serverDefinitionList.add(item.definition);
                videoDefinitionExtraList.add(new VideoDefinitionWithExtraInfo(item.definition,item.extra));
            }

            VideoDefinition firstDef = sidItems.get(0).definition;

            //Select definition
            if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
                for (VideoDefinition def : preferredDefinitions) {
                    if (serverDefinitionList.contains(def)) {
                        selectedDefinition = def;
                        break;
                    }
                }
                if (selectedDefinition == null) {
                    selectedDefinition = firstDef;
                }
            } else {
                selectedDefinition = firstDef;
            }

            runtimeVideoInfo.setDefinition(selectedDefinition);
            runtimeVideoInfo.setDefinitions(serverDefinitionList);
            runtimeVideoInfo.setDefinitionWithExtraInfo(videoDefinitionExtraList);
        }
    }

    /**
     * Matches the enum by identity and falls back to the first item, so it returns null only for
     * an empty list. onlineStreamItems is set only by setDirectStreamingUrls, which is what makes
     * SID_WITH_DEFINITION reachable here.
     */
    private OnlineStreamItem getStreamByDefinition(VideoDefinition def) {
        for (OnlineStreamItem item : onlineStreamItems) {
            if (item.definition == def) {
                return item;
            }
        }
        return onlineStreamItems.size() > 0 ? onlineStreamItems.get(0) : null;
    }

    public void setPreferredDefinitions(Iterable<VideoDefinition> definitions) {
        preferredDefinitions = definitions;
    }

    /**
     * LOCAL_PATH reads the path from runtimeVideoInfo, which release() sets to null; that is why
     * it is checked.
     */
    public String getVideoUri(){
        switch (dataSourceType){
            case SID:
                return directStreamingUrl;
            case LOCAL_PATH:
                return runtimeVideoInfo!= null?runtimeVideoInfo.getPath():null;
            case SID_WITH_DEFINITION:
                OnlineStreamItem streamItem = getStreamByDefinition(selectedDefinition);
                return streamItem != null ? streamItem.playUrl : null;
        }
        return null;
    }

    public boolean isDirectStreaming() {
        return dataSourceType == DataSourceType.SID || dataSourceType == DataSourceType.SID_WITH_DEFINITION;
    }

    public VideoDefinition getSelectedDefinition() {
        return this.selectedDefinition;
    }

    public boolean hasDefinition(VideoDefinition definition) {
        return serverDefinitionList.contains(definition);
    }

    /**
     * Does not check that the server offers the definition. Callers can test it with
     * hasDefinition; otherwise getVideoUri falls back to the first stream.
     */
    public void changeSelectedDefinition(VideoDefinition definition) {
        this.selectedDefinition = definition;
        runtimeVideoInfo.setDefinition(definition);
    }

    /**
     * Maps a definition to the matching field of the item's playInfo; any definition without a
     * case gets the HD entry.
     */
    private PlayItem getPlayInfoByDefinition(VideoItem videoItem, VideoDefinition definition) {
        switch (definition) {
            case SD:
                return videoItem.playInfo.SD;
            case SHD:
                return videoItem.playInfo.SHD;
            case HD:
                return videoItem.playInfo.HD;
            case _720P:
                return videoItem.playInfo._720P;
            case _1080P:
                return videoItem.playInfo._1080P;
            case Audio:
                return videoItem.playInfo.audio;
            default:
                return videoItem.playInfo.HD;
        }
    }

    /**
     * Parses a server definition name; null, empty and unrecognised names give HD. For example,
     * "superHD" gives SHD and "low" gives SD.
     */
    private VideoDefinition getVideoDefinitionFromString(String definition) {
        if (TextUtils.isEmpty(definition)) {
            return VideoDefinition.HD;
        }
        switch (definition) {
            case "superHD":
                return VideoDefinition.SHD;
            case "low":
                return VideoDefinition.SD;
            case "720p":
                return VideoDefinition._720P;
            case "1080p":
                return VideoDefinition._1080P;
            case "audio":
                return VideoDefinition.Audio;
            default:
                return VideoDefinition.HD;
        }
    }

    /**
     * After this, setStreamingUrl, setDirectStreamingUrls and changeSelectedDefinition would
     * dereference null, so call it only when the helper is no longer used.
     */
    public void release() {
        runtimeVideoInfo = null;
    }


    /**
     * Both SID modes count as online; only LOCAL_PATH does not.
     */
    public boolean isOnlineVideo() {
        return dataSourceType != DataSourceType.LOCAL_PATH;
    }

}
