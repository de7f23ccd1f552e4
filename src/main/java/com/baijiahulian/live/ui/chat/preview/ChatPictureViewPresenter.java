/*
 * Presenter of the picture viewer. It keeps the room router given to setRouter and forwards the
 * picture bytes to that router's showSavePicDialog. Once destroy clears the router, the call does
 * nothing.
 */
package com.baijiahulian.live.ui.chat.preview;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

public class ChatPictureViewPresenter implements ChatPictureViewContract.Presenter {

    private LiveRoomRouterListener routerListener;

    @Override
    public void setRouter(BaseRouter router) {
        // The router must be a LiveRoomRouterListener; any other BaseRouter fails here with a
        // ClassCastException.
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
        routerListener = null;
    }

    @Override
    public void showSaveDialog(byte[] bmpArray) {
        if (routerListener != null) {
            routerListener.showSavePicDialog(bmpArray);
        }
    }
}
