/*
 * Forwards the settings panel's share, projection-screen and feedback actions to the component set
 * through setRouter, casting it to ControllerComponent for each call. The constructor registers
 * the presenter with its view. After destroy clears both references, every action does nothing,
 * and subscribe, unSubscribe and onDismiss have no effect.
 */
package com.zenberix.playback.setting;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.listener.IComponent;

/**
 * Setting Presenter
 */
public class SettingPresenter implements SettingContract.Presenter {

    private IComponent routerListener;
    // View
    public SettingContract.View view;

    public SettingPresenter(SettingContract.View view) {
        this.view = view;
        if (view != null) view.setPresenter(this);
    }

    /**
     * 将承载Presenter的组件传入
     *
     * @param router 承载Presenter的组件
     */
    @Override
    public void setRouter(BaseRouter router) {
        // A router that does not implement IComponent throws ClassCastException here.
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
        view = null;
        routerListener = null;
    }

    @Override
    public void shareOption() {
        // Does nothing until setRouter has been called or after destroy. A router that is not a
        // ControllerComponent fails at this cast.
        if (routerListener != null) ((ControllerComponent)routerListener).shareOption();
    }

    @Override
    public void showProjectionScreenDialog(Bundle bundle) {
        if (routerListener != null) ((ControllerComponent)routerListener).showProjectionScreenDialog(bundle);
    }

    @Override
    public void feedbackOption() {
        if (routerListener != null) ((ControllerComponent)routerListener).feedbackOption();
    }

    @Override
    public void onDismiss() {

    }
}
