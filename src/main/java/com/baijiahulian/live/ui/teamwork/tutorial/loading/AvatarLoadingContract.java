/*
 * Defines the MVP pair for the room loading screen. The presenter calls View methods to report
 * launch progress, reconnects, failures and the link-switch prompt. The view calls Presenter
 * methods to get the room-entry parameters and launch listener, and to forward user actions such
 * as back and switching link type.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.loading;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.models.imodels.IUserModel;

public interface AvatarLoadingContract {

    interface View extends BaseView<Presenter>{

        /* presenter --》 view*/
        void showLoadingSteps(int completeSteps,int totalSteps);
        void setTechSupportVisibility(boolean visibility);
        void itemStart(String msg);
        void itemFinish(String msg);
        void launchFailed(String msg);
        void launchReconnect(String msg,int times);
        void launchFinish(String msg);
        void showLaunchError(LPError error);
        void showSwitchDownLink();
        void showLoadingStart(String msg);
        void showLoadingFinish(String msg);
    }

    interface Presenter extends BasePresenter {

        /* view --》 presenter*/
        LPLaunchListener getLaunchListener();
        String getSign();
        IUserModel getUser();
        long getRoomId();
        String getPartnerId();
        void setLiveRoom(LiveRoom liveRoom);
        void closeOrShowControl();
        void back();
        void showMoreMenu();
        /**
         * The shown implementation reads the duration as seconds and fires once.
         */
        void startReConnectTimer(long duration);
        void switchDownLinkType();
        void videoInitSuccess();
    }
}
