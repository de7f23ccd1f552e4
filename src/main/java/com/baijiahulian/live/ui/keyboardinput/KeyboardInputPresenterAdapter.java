package com.baijiahulian.live.ui.keyboardinput;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;

/**
 * Keyboard input presenter that keeps its view and router and does nothing with the input; a
 * subclass overrides saveInput to decide where the text goes.
 */
public class KeyboardInputPresenterAdapter implements KeyboardInputContract.Presenter {

    protected KeyboardInputContract.View view;
    protected LiveRoomRouterListener routerListener;

    public KeyboardInputPresenterAdapter(KeyboardInputContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        routerListener = (LiveRoomRouterListener) router;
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
    public void saveInput(String msg, LPConstants.InputType type) {
    }
}
