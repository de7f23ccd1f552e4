/*
 * Presenter for the control bar that forwards each action to the LiveRoomRouterListener it
 * receives through setRouter. Every method checks that the router is set and otherwise does
 * nothing or returns a default: false for the status checks, null for the room param and "" for
 * the room id. Live-room data such as cloud recording, class start and room id is read through the
 * router's getLiveRoom on each call, not cached.
 */
package com.baijiahulian.live.ui.mentoring.controller;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

public class ControllerPresenter implements ControllerContract.Presenter {

    /**
     * Set only by setRouter; stays null until then.
     */
    private LiveRoomRouterListener routerListener;

    @Override
    public void subscribe() {
        if (routerListener != null) {
            // Subscribing asks the live room for its announcement, and the result reaches the View
            // through other code.
            routerListener.getLiveRoom().requestAnnouncement();
        }
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setRouter(BaseRouter router) {
        // A null router is ignored and keeps any earlier one. A non-null router must be a
        // LiveRoomRouterListener or the cast throws ClassCastException.
        if (router != null) {
            routerListener = (LiveRoomRouterListener) router;
        }
    }

    @Override
    public void navigateToAnnouncement() {
        if (routerListener != null) {
            routerListener.navigateToAnnouncement();
        }
    }

    @Override
    public void navigateToSetting() {
        if (routerListener != null) {
            routerListener.navigateToSetting();
        }
    }

    @Override
    public void takeScreenShot() {
        if (routerListener != null) {
            // Passes a fixed label string to the router's snapshot.
            routerListener.snapshot("gaotuketang");
        }
    }

    @Override
    public void mark() {
        if (routerListener != null) {
            // Shows the mark options before sending the mark-dot event to the live room.
            routerListener.showMarkOption();
            routerListener.getLiveRoom().markDotEvent();
        }
    }

    @Override
    public void exit() {
        if (routerListener != null) {
            routerListener.showExit();
        }
    }

    @Override
    public boolean getCloudRecordStatus() {
        if (routerListener != null) {
            return routerListener.getLiveRoom().getCloudRecordStatus();
        }
        return false;
    }

    @Override
    public boolean getIsClassStarted() {
        if (routerListener != null) {
            // Unlike getCurrentRoomId, this does not check getLiveRoom or getRoomInfoData for
            // null.
            return routerListener.getLiveRoom().getRoomInfoData().isClassStarted();
        }
        return false;
    }

    @Override
    public void repeatDotAction() {
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().markDotTypeRepeatEvent();
        }
    }

    @Override
    public LiveSDKWithUI.LPRoomParam getLiveRoomParam() {
        if (routerListener != null) {
            return routerListener.getRoomParam();
        }
        return null;
    }

    @Override
    public String getCurrentRoomId() {
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            // The numeric room id is turned into text because it is used as the key for the stored
            // announcement.
            return String.valueOf(routerListener.getLiveRoom().getRoomInfoData().getCurRoomId());
        }
        return "";
    }

    @Override
    public void changeCameraStatus(boolean status) {
        if (routerListener != null) {
            routerListener.changeCameraStatus(status);
        }
    }

    @Override
    public void refreshRoom() {
        if (routerListener != null) {
            routerListener.refreshRoom();
        }
    }

    @Override
    public boolean isGoneMarkDot() {
        // Without a router the mark-dot entry stays visible.
        return routerListener != null && routerListener.isGoneMarkDot();
    }

    @Override
    public void destroy() {

    }
}
