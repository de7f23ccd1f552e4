/*
 * Holds the picture bytes from its constructor. When realSaveBmpToFile is called, it passes them
 * to the room router's method of the same name. setRouter must run first; before it, or after
 * destroy clears the router, the call is dropped.
 */
package com.baijiahulian.live.ui.chat.preview;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

/**
 * Saves the picture it was given to the gallery through the room.
 */
public class ChatSavePicDialogPresenter implements BasePresenter {

    /**
     * Final, so one presenter always saves the same picture it was built with.
     */
    private final byte[] bmpArray;
    private LiveRoomRouterListener routerListener;

    public ChatSavePicDialogPresenter(byte[] bmpArray) {
        this.bmpArray = bmpArray;
    }

    @Override
    public void setRouter(BaseRouter router) {
        routerListener = (LiveRoomRouterListener) router;
    }

    public void realSaveBmpToFile() {
        if (routerListener != null) {
            routerListener.realSaveBmpToFile(bmpArray);
        }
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
}
