/*
 * Presenter for the keyboard input dialog that forwards saved text to the router. The router given
 * to setRouter is kept as an IComponent. saveInput packs the input kind and text into a pooled
 * bundle and raises the feedback-save event on it. destroy drops both the router and the view,
 * after which saveInput does nothing.
 */
package com.zenberix.playback.feedback.keyboardinput;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

public class PBKeyboardInputPresenter implements PBKeyboardInputContract.Presenter {
    private PBKeyboardInputContract.View view;
    private IComponent routerListener;

    public PBKeyboardInputPresenter(PBKeyboardInputContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router must also implement IComponent, since the cast fails otherwise.
        this.routerListener = (IComponent) router;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        routerListener = null;
        view = null;
    }

    @Override
    public void saveInput(String name, LPConstants.InputType inputType) {
        if (routerListener != null) {
            Bundle bundle = BundlePool.obtain();
            // The kind goes under int_arg1 and the text under int_arg2.
            bundle.putSerializable("int_arg1", inputType);
            bundle.putString("int_arg2", name);
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_SAVE_INPUT, bundle);
        }
    }

    @Override
    public void dismissControl() {

    }
}
