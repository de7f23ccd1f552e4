/*
 * Presenter for the web dialog that forwards the view's requests to the room router and passes the
 * view's window width and height when public params are built. After destroy both references are
 * null, so the forwarding calls do nothing and getPublicParams returns an empty string without
 * touching the view.
 */
package com.baijiahulian.live.ui.webDialog;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.google.gson.JsonObject;

public class PopWebDialogPresenter implements PopWebDialogContract.Presenter {

    private LiveRoomRouterListener liveRoomRouterListener;
    private PopWebDialogContract.View view;

    public PopWebDialogPresenter(PopWebDialogContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(LiveRoomRouterListener liveRoomRouterListener) {
        this.liveRoomRouterListener =  liveRoomRouterListener;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        liveRoomRouterListener = null;
        view = null;
    }


    @Override
    public String getPublicParams() {
        // Width and height go as decimal strings, e.g. 300 and 200 become "300" and "200".
        return liveRoomRouterListener != null ? liveRoomRouterListener.getIFramePublicParams(String.valueOf(view.getIFrameWidth()), String.valueOf(view.getIFrameHeight())):"";
    }

    @Override
    public void showExit() {
        if (liveRoomRouterListener != null) {
            liveRoomRouterListener.showExit();
        }
    }

    @Override
    public void saveRoomNumber() {
        if (liveRoomRouterListener != null) {
            liveRoomRouterListener.saveRoomNumber();
        }
    }

    @Override
    public void commonDataCallBack(JsonObject data) {
        if (liveRoomRouterListener != null) {
            liveRoomRouterListener.commonDataCallBack(data);
        }
    }

}
