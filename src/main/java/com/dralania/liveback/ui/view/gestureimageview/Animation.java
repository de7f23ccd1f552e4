package com.dralania.liveback.ui.view.gestureimageview;

/**
 * One step of an animation of a GestureImageView.
 */
public interface Animation {
    /**
     * @param deltaTime milliseconds since the last step
     * @return true while the animation goes on
     */
    boolean update(GestureImageView view, long deltaTime);
}
