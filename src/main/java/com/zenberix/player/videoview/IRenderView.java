package com.zenberix.player.videoview;

/**
 * A view the video is rendered into, sized to the video by an aspect-ratio rule: 0 fit inside the
 * parent, 1 fill the parent (cropping), 2 the video's own size, 3 the parent's size, 4 16:9 fit,
 * 5 4:3 fit.
 */
public interface IRenderView {
    int AR_ASPECT_FIT_PARENT = 0;
    int AR_ASPECT_FILL_PARENT = 1;
    int AR_ASPECT_WRAP_CONTENT = 2;
    int AR_MATCH_PARENT = 3;
    int AR_16_9_FIT_PARENT = 4;
    int AR_4_3_FIT_PARENT = 5;

    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);
}
