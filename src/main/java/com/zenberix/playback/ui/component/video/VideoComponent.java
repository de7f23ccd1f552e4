/*
 * Inflates the playback video layout into a FrameLayout, which serves as the component's view. It
 * then exposes the player view found in that layout by id.
 */
package com.zenberix.playback.ui.component.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

/**
 * Holds the ZenbeRixPlayerView and registers under ZENBERIX_VIDEO_VIEW.
 */
public final class VideoComponent extends BaseComponent {

    private FrameLayout container;
    /**
     * Set in onInitView, so getVideoView returns null until that step has run.
     */
    private ZenbeRixPlayerView videoView;

    public VideoComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.ZENBERIX_VIDEO_VIEW;
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // Inflated without a parent, so the container's layout params come from whatever later
        // adds it to a layout.
        container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wzzb_playback_video_view, null);
        return container;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    protected void onInitView() {
        videoView = (ZenbeRixPlayerView) findViewById(R.id.video_view);
    }

    public ZenbeRixPlayerView getVideoView(){
        return videoView;
    }
}
