package com.zenberix.playback.ui.listener;

import android.os.Bundle;
import android.view.View;

import com.zenberix.playback.flow.base.ComponentEventListener;
import com.zenberix.playback.ui.component.ComponentKey;

/**
 * A layer of the playback view: it gets the player, component and error events, and sends its own
 * events through its listener.
 */
public interface IComponent {
    /**
     * Also the drawing layer (its ordinal).
     */
    ComponentKey getKey();

    View getView();

    void setComponentEventListener(ComponentEventListener listener);

    void bindStateGetter(PlayerStatusGetter statusGetter);

    void onPlayerEvent(int event, Bundle bundle);

    void onComponentEvent(int event, Bundle bundle);

    void onErrorEvent(int event, Bundle bundle);

    void destroy();
}
