package com.dralania.liveback.ui.view.gestureimageview;

/**
 * Receives the moves of a fling and its end.
 */
public interface FlingAnimationListener {
    void onMove(float x, float y);

    void onComplete();
}
