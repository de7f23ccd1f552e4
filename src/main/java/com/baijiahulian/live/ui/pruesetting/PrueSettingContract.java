/*
 * Pairs the settings presenter, which applies resolution and uplink or downlink TCP/UDP choices,
 * with the view that shows each applied choice or a link switch error.
 */
package com.baijiahulian.live.ui.pruesetting;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

interface PrueSettingContract {

  interface Presenter extends BasePresenter {

    void setVideoDefinitionChanged(LPConstants.LPResolutionType resolutionType);

    void setUpLinkTCP();

    void setUpLinkUDP();

    void setDownLinkTCP();

    void setDownLinkUDP();
  }

  interface View extends BaseView<Presenter> {

    void onVideoDefinitionChanged(LPConstants.LPResolutionType resolutionType);

    void showUpLinkTCP();

    void showUpLinkUDP();

    void showDownLinkTCP();

    void showDownLinkUDP();

    void showSwitchLinkTypeError();
  }
}
