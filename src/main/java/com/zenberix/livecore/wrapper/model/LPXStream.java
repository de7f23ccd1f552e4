package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.wrapper.impl.LPPlayerView;

/**
 * One remote user's stream in the XStream player: the view it plays in and its state.
 */
public class LPXStream {
    public LPPlayerView view;
    public boolean isBind;
    public boolean isFirstFrameArrived;
}
