/*
 * Builds DirectVideoItem objects from two older video-info shapes, OldVideoInfo.VideoInfo and
 * GTOldVideoInfo.VideoInfo, together with the VideoInfoParams of the current entry. Each public
 * converter copies identifiers straight across and takes the entity type from the params. It turns
 * the source's playback list into a URL array through a private convertToUrls overload matched to
 * that source type. startTime is carried over only when the params describe the same session as
 * the video info.
 */
package com.zenberix.wzzbvideoplayer.util;

import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.bean.GTOldVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;

public class DataUtil {
    
    /**
     * Returns null for a null oldVideoInfo. videoInfoParams and oldVideoInfo.playbackVideos are
     * dereferenced without checks, so both must be non-null.
     */
    public static DirectVideoItem convertToNewVideoItem(OldVideoInfo.VideoInfo oldVideoInfo, VideoInfoParams videoInfoParams) {
        if (oldVideoInfo == null) {
            return null;
        }
        DirectVideoItem videoItem = new DirectVideoItem();
        videoItem.groupId = oldVideoInfo.groupId;
        videoItem.pureVideo = oldVideoInfo.pureVideo;
        videoItem.roomId = oldVideoInfo.roomId;
        videoItem.sessionId = oldVideoInfo.sessionId;
        videoItem.urls = convertToUrls(oldVideoInfo.playbackVideos);
        // size comes from the first playback entry only, so entries with sizes 300 and 500 give
        // 300. An empty array or a null first entry gives 0.
        videoItem.size = oldVideoInfo.playbackVideos.length > 0 && oldVideoInfo.playbackVideos[0] != null ? oldVideoInfo.playbackVideos[0].size : 0L;
        videoItem.videoSignal = oldVideoInfo.videoSignalUrl;
        videoItem.entityType = videoInfoParams.getEntityType();
        videoItem.vid = oldVideoInfo.videoId;
        // When the sessions differ, startTime keeps whatever DirectVideoItem starts with, so a
        // start position from the params is never applied to another session.
        if (videoInfoParams.getSessionId() == oldVideoInfo.sessionId) {
            videoItem.startTime = videoInfoParams.startTime;
        }
        videoItem.partnerId = oldVideoInfo.partnerId;
        return videoItem;
    }

    /**
     * Keeps positions one-to-one, so [a, null, b] becomes [a.url, null, b.url]. An empty input
     * gives an empty array.
     */
    private static String[] convertToUrls(OldVideoInfo.PlaybackVideos[] playbackVideos) {
        String[] urls = new String[playbackVideos.length];
        for (int i = 0, size = urls.length; i < size; i++) {
            urls[i] = playbackVideos[i] != null ? playbackVideos[i].url : null;
        }
        return urls;
    }

    public static DirectVideoItem convertToGTNewVideoItem(GTOldVideoInfo.VideoInfo oldVideoInfo, VideoInfoParams videoInfoParams) {
        if (oldVideoInfo == null) {
            return null;
        }
        DirectVideoItem videoItem = new DirectVideoItem();
        videoItem.groupId = oldVideoInfo.groupId;
        videoItem.roomId = oldVideoInfo.roomId;
        videoItem.sessionId = oldVideoInfo.sessionId;
        videoItem.urls = convertToUrls(oldVideoInfo.playInfo);
        videoItem.videoSignal = oldVideoInfo.signal.allSignal.url;
        videoItem.snapshotPrefix = oldVideoInfo.snapshotPrefix;
        videoItem.snapshotPlayerIndex = oldVideoInfo.playerIndex;
        videoItem.entityType = videoInfoParams.getEntityType();
        videoItem.vid = oldVideoInfo.videoId;
        if (videoInfoParams.getSessionId() == oldVideoInfo.sessionId) {
            videoItem.startTime = videoInfoParams.startTime;
        }
        // partnerId is read from the nested videoInfo object here, not from the top-level info as
        // in convertToNewVideoItem.
        videoItem.partnerId = oldVideoInfo.videoInfo.partnerId;
        return videoItem;
    }

    /**
     * Picks the first present definition in the fixed order 160p, 480p, 540p, 720p, 1080p, so if
     * only 480p and 720p exist the 480p list is used. Each encUrl of that list is passed through
     * Utils.decodeUrl in order.
     */
    private static String[] convertToUrls(GTOldVideoInfo.PBPlayInfo playInfo) {
        GTOldVideoInfo.PBPlayInfoItem itemContainers = new GTOldVideoInfo.PBPlayInfoItem();
        if (playInfo.playInfoItem160p != null) {
            itemContainers = playInfo.playInfoItem160p;
        } else if (playInfo.playInfoItem480p != null) {
            itemContainers = playInfo.playInfoItem480p;
        } else if (playInfo.playInfoItem540p != null) {
            itemContainers = playInfo.playInfoItem540p;
        } else if (playInfo.playInfoItem720p != null) {
            itemContainers = playInfo.playInfoItem720p;
        } else if (playInfo.playInfoItem1080p != null) {
            itemContainers = playInfo.playInfoItem1080p;
        }
        String[] urls = new String[itemContainers.playbackVideos.length];
        for (int i = 0, size = urls.length; i < size; i++) {
            urls[i] = Utils.decodeUrl(itemContainers.playbackVideos[i].encUrl);
        }
        return urls;
    }
}
