package com.baijiahulian.live.ui.loading;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.models.imodels.IUserModel;

/**
 * Loading screen of the standard and flow rooms: the presenter hands the view what it needs to
 * enter the room and reports the launch progress back to it.
 */
public interface LoadingContract {

    interface View extends BaseView<Presenter> {
        void itemStart(String msg);

        void itemFinish(String msg);

        void launchFailed(String msg);

        void launchReconnect(String msg, int times);

        void launchFinish(String msg);

        void showSwitchDownLink();
    }

    interface Presenter extends BasePresenter {
        LPLaunchListener getLaunchListener();

        String getSign();

        IUserModel getUser();

        long getRoomId();

        String getPartnerId();

        void setLiveRoom(LiveRoom liveRoom);

        void back();

        void startReConnectTimer(long delay);

        void switchDownLinkType();
    }
}
