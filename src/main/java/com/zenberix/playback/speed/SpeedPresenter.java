/*
 * Presenter for the speed dialog that turns a speed choice or a dismissal into component events on
 * the router. The router is cast to IComponent when it is set. Before setRouter is called, or
 * after destroy clears the fields, both event calls do nothing.
 */
package com.zenberix.playback.speed;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

public class SpeedPresenter implements SpeedContract.Presenter {

    private SpeedContract.View view;
    private IComponent routerListener;

    public SpeedPresenter(SpeedContract.View view) {
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router passed in must also implement IComponent, or this cast throws.
        routerListener = (IComponent) router;
    }

    @Override
    public void changeSpeed(float speed) {
        if (routerListener != null) {
            // playback speed change event
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE, BundlePool.obtain(speed));
        }
    }

    @Override
    public void onDismiss() {
        if (routerListener != null) {
            // speed dialog dismissed event
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, BundlePool.obtain());
        }
    }

    @Override
    public void destroy() {
        // Clearing both references makes later changeSpeed and onDismiss calls no-ops.
        routerListener = null;
        view = null;
    }
}
