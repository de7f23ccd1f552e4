package com.zenberix.playback.ui.component.gesture;

/**
 * Presenter of the gesture view; the gestures are handled in the view itself.
 */
public class GestureComponentPresenter implements GestureComponentContract.Presenter {
    private GestureComponentContract.View view;

    GestureComponentPresenter(GestureComponentContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void destroy() {
        view = null;
    }
}
