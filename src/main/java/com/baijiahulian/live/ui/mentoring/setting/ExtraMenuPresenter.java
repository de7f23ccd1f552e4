/*
 * Presenter for the extra menu dialog that only keeps the router, cast to LiveRoomRouterListener,
 * and drops it on destroy. subscribe and unSubscribe do nothing, and the constructor ignores its
 * view.
 */
package com.baijiahulian.live.ui.mentoring.setting;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

public class ExtraMenuPresenter implements ExtraMenuContract.Presenter {

    private LiveRoomRouterListener mRouterListener;

    public ExtraMenuPresenter(ExtraMenuContract.View v) {
    }

    @Override
    public void setRouter(BaseRouter router) {
        // Throws ClassCastException if the router is not a LiveRoomRouterListener.
        mRouterListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        mRouterListener = null;
    }

}
