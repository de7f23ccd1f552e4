/*
 * Supplies the web dialog with query parameters and forwards its exit to the room router. The
 * constructor registers the presenter with its view, and destroy drops both references, so later
 * calls return an empty string or do nothing.
 */
package com.dralania.liveback.ui.webdialog;

import com.dralania.liveback.ui.LiveBackUiSDK;
import com.dralania.liveback.ui.activity.PBRoomRouterListener;

public class PopWebDialogPresenter implements PopWebDialogContract.Presenter {
    private PopWebDialogContract.View view;
    private PBRoomRouterListener routerListener;

    public PopWebDialogPresenter(PopWebDialogContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void setRouter(PBRoomRouterListener routerListener) {
        this.routerListener = routerListener;
    }

    @Override
    public void destroy() {
        routerListener = null;
        view = null;
    }

    @Override
    public String getPublicParams() {
        String params = "";
        if (routerListener != null) {
            String userId = LiveBackUiSDK.getUserId();
            // Only the user number is filled in; sub-room and room numbers are sent empty, and
            // role, client and type are fixed. For user 7 this gives
            // '&userNumber=7&subRoomNumber=&roomNumber=&role=student&client=android&type=playback'.
            params = "&userNumber=" + userId + "&subRoomNumber=" + "" + "&roomNumber=" + "" + "&role=student" + "&client=android" + "&type=playback";
        }
        return params;
    }

    @Override
    public void showExit() {
        if (routerListener != null) {
            routerListener.iframeExit();
        }
    }
}
