package com.zenberix.player.playback.mocklive;

import com.baijiahulian.common.networkv2.HttpException;
import com.zenberix.player.BJPlayerView;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.mediaplayer.IMediaPlayer;

/**
 * What a playback room passes on from its bound player view to the host: the video's duration once
 * known, play state, position, speed, definition, completion, size, CDN changes and cloud marks.
 */
public interface OnPlayerListener {
    void onVideoInfoInitialized(BJPlayerView playerView, long duration, HttpException e);

    void onError(BJPlayerView playerView, int errorCode);

    void onUpdatePosition(BJPlayerView playerView, int position);

    void onSeekComplete(BJPlayerView playerView, int position);

    void onSpeedUp(BJPlayerView playerView, float speed);

    void onVideoDefinition(BJPlayerView playerView, int definition);

    void onPlayCompleted(BJPlayerView playerView, VideoItem videoItem, SectionItem sectionItem);

    void onVideoPrepared(BJPlayerView playerView);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onPBCDNChanged(String cdnPath);

    void onCloudMarkPointRequestSuccess(CloudMarkPointModel data);
}
