/*
 * MVP contract of the side menu. The presenter switches the up link and the down link between TCP
 * and UDP and changes the video definition. The view is told which link is now active, when a
 * switch failed and which resolution took effect. commonClick takes the id of a report item, and
 * getRoomEngineType gives the player type the room runs.
 */
package com.baijiahulian.live.ui.extramenu;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.LPPlayerType;

/**
 * Side menu of the standard room: settings, line choice and reports.
 */
public interface ExtraMenuContract {

    interface View extends BaseView<Presenter> {
        void showUpLinkTCP();

        void showUpLinkUDP();

        void showDownLinkTCP();

        void showDownLinkUDP();

        void showSwitchLinkTypeError();

        void onVideoDefinitionChanged(LPConstants.LPResolutionType type);
    }

    interface Presenter extends BasePresenter {
        void setVideoDefinitionChanged(LPConstants.LPResolutionType type);

        void setUpLinkTCP();

        void setUpLinkUDP();

        void setDownLinkTCP();

        void setDownLinkUDP();

        void commonClick(String reportId);

        LPPlayerType getRoomEngineType();
    }
}
