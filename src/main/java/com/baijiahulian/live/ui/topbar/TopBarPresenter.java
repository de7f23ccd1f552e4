/*
 * Fills the top bar when subscribe runs, reading course info and share-button visibility through
 * the router, and forwards the bar's button presses back to the router. setRouter must come before
 * subscribe, or subscribe does nothing. After destroy, view and router are both null, so the
 * remaining methods do nothing or return false.
 */
package com.baijiahulian.live.ui.topbar;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

/**
 * Fills the top bar with the course title, summary and type of the room parameters and hands its
 * buttons on to the room.
 */
public class TopBarPresenter implements TopBarContract.Presenter {

    private TopBarContract.View view;
    private LiveRoomRouterListener routerListener;

    public TopBarPresenter(TopBarContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router passed in must be a LiveRoomRouterListener, or this cast throws a
        // ClassCastException.
        routerListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void subscribe() {
        if (routerListener == null || view == null) {
            return;
        }
        LiveSDKWithUI.LPRoomParam roomParam = routerListener.getRoomParam();
        // Without room parameters or extra info, the title fields keep what the view already
        // shows, but the share button below is still set.
        if (roomParam != null && roomParam.lPExtraInfo != null) {
            view.setTitle(roomParam.lPExtraInfo.courseTitle, -1);
            view.setSummary(roomParam.lPExtraInfo.courseSummary);
            view.setCourseType(roomParam.lPExtraInfo.courseType);
        }
        view.showHideShare(routerListener.getVisibilityOfShareBtn());
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void destroy() {
        // Clearing both references makes later calls from late callbacks fall into the null checks
        // instead of reaching a dead view.
        view = null;
        routerListener = null;
    }

    @Override
    public void navigateToExit() {
        if (routerListener != null) {
            routerListener.showExit();
        }
    }

    @Override
    public void navigateToMenu() {
        if (routerListener != null) {
            routerListener.navigateToMenu(true);
        }
    }

    @Override
    public void chatOpenOrCloseOption(boolean isOpen) {
        if (routerListener != null) {
            routerListener.chatOption(isOpen);
        }
    }

    @Override
    public boolean isUseTinyGroup() {
        // False when the router or its room parameters are missing; otherwise the tiny-team flag
        // of the parameters.
        return routerListener != null && routerListener.getRoomParam() != null
                && routerListener.getRoomParam().isTinyTeam;
    }

    @Override
    public void getResolutionType() {
        if (routerListener != null && view != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getRecorder() != null) {
            // Hands the view the recorder's current video definition; skipped when the room or its
            // recorder is not available yet.
            view.getResolutionType(routerListener.getLiveRoom().getRecorder().getVideoDefinition());
        }
    }
}
