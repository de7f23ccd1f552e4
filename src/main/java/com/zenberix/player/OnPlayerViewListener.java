/*
 * The callbacks pass the BJPlayerView that raised them, with three exceptions. onVideoSizeChanged
 * passes the media player instead, and onCDNChanged and onCloudMarkPointRequestSuccess pass only
 * their data. A host must implement every method, even the ones it does not use.
 */
package com.zenberix.player;

import com.baijiahulian.common.networkv2.HttpException;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.mediaplayer.IMediaPlayer;

/**
 * What the legacy player view tells its host: video info, play state, position, speed,
 * definition, completion, size, CDN and mark points.
 */
public interface OnPlayerViewListener {
    void onVideoInfoInitialized(BJPlayerView playerView, HttpException e);

    void onPause(BJPlayerView playerView);

    void onPlay(BJPlayerView playerView);

    void onError(BJPlayerView playerView, int errorCode);

    void onUpdatePosition(BJPlayerView playerView, int position);

    void onSeekComplete(BJPlayerView playerView, int position);

    void onSpeedUp(BJPlayerView playerView, float speed);

    void onVideoDefinition(BJPlayerView playerView, int definition);

    /**
     * Hands over both the whole video item and the section that finished, so a host playing a list
     * can tell which section ended.
     */
    void onPlayCompleted(BJPlayerView playerView, VideoItem videoItem, SectionItem sectionItem);

    void onVideoPrepared(BJPlayerView playerView);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onCDNChanged(String cdnPath);

    void onCloudMarkPointRequestSuccess(CloudMarkPointModel data);
}
