/*
 * Answers the center-right menu's queries and actions by delegating to the live room reached
 * through the router listener. Until setRouter has been called, every boolean query returns false
 * and every action does nothing. setRouter must receive a LiveRoomRouterListener, or the cast
 * throws ClassCastException.
 */
package com.baijiahulian.live.ui.centerrightmenu;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

public class CenterRightPresenter implements CenterRightContract.Presenter {

    private LiveRoomRouterListener routerListener;
    private CenterRightContract.View view;


    public CenterRightPresenter(CenterRightContract.View view) {
        this.view = view;
    }

    /**
     * There are no subscriptions to set up or release; the presenter holds no observers.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setRouter(BaseRouter router) {
        this.routerListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void prepareMark() {
        // Opens the mark options first, then sends the mark-dot event to the live room.
        if (routerListener != null) {
            routerListener.showMarkOption();
            routerListener.getLiveRoom().markDotEvent();
        }
    }

    @Override
    public boolean getCloudRecordStatus() {
        return routerListener != null && routerListener.getLiveRoom().getCloudRecordStatus();
    }

    @Override
    public boolean getIsClassStart() {
        return routerListener != null && routerListener.getLiveRoom().getRoomInfoData().isClassStarted();
    }

    @Override
    public void repeatDotAction() {
        if (routerListener != null) {
            routerListener.getLiveRoom().markDotTypeRepeatEvent();
        }
    }

    @Override
    public boolean isParentRoom() {
        return routerListener != null && routerListener.getLiveRoom().isParentRoom();
    }

    @Override
    public void snapshot() {
        if(routerListener != null){
            // Passes a fixed tag string to the router's snapshot.
            routerListener.snapshot("dralania");
        }
    }

    @Override
    public LiveSDKWithUI.LPClientType getClientType() {
        // Without a router, this falls back to a fixed default client type.
        return routerListener != null ? routerListener.getClientType() : LiveSDKWithUI.LPClientType.Gaotu;
    }

    @Override
    public boolean isGoneMarkDot() {
        return routerListener != null && routerListener.isGoneMarkDot();
    }
}
