package com.zenberix.playback.ui.listener;

import android.os.Bundle;
import android.view.View;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.flow.base.ComponentEventListener;
import com.zenberix.playback.ui.component.ComponentKey;

/**
 * A layer of the playback view: it gets the player, component and error events, and sends its own
 * events through its listener. It is also the router its dialogs' presenters are handed.
 */
public interface IComponent extends BaseRouter {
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
