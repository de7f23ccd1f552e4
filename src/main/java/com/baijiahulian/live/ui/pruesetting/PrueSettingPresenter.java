/*
 * Applies the dialog's choices to the live room. Resolution and uplink link type go to the
 * recorder, downlink link type goes to the player, and each outcome is reported back to the view.
 * setRouter must run before subscribe or any setter, because it fetches the recorder and player
 * from the room. subscribe then pushes the current state into the view.
 */
package com.baijiahulian.live.ui.pruesetting;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.util.Precondition;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;

/**
 * 清晰度 线路设置
 */

public class PrueSettingPresenter implements PrueSettingContract.Presenter {

  private PrueSettingContract.View mView;
  private LiveRoomRouterListener mRouterListener;
  private LPRecorder mRecorder;
  private LPPlayer mPlayer;

  public PrueSettingPresenter(PrueSettingContract.View view) {
    mView = view;
  }

  @Override
  public void setVideoDefinitionChanged(LPConstants.LPResolutionType resolutionType) {
    // Unlike the link setters, this updates the view without checking any result.
    mRecorder.setCaptureVideoDefinition(resolutionType);
    mView.onVideoDefinitionChanged(resolutionType);
  }

  @Override
  public void setUpLinkTCP() {
    // setLinkType reports success. Only a true result updates the view; a false one shows the
    // switch error and keeps the current selection.
    if (mRecorder.setLinkType(LPConstants.LPLinkType.TCP)) {
      mView.showUpLinkTCP();
    } else {
      mView.showSwitchLinkTypeError();
    }
  }

  @Override
  public void setUpLinkUDP() {
    if (mRecorder.setLinkType(LPConstants.LPLinkType.UDP)) {
      mView.showUpLinkUDP();
    } else {
      mView.showSwitchLinkTypeError();
    }
  }

  @Override
  public void setDownLinkTCP() {
    if (mPlayer.setLinkType(LPConstants.LPLinkType.TCP)) {
      mView.showDownLinkTCP();
    } else {
      mView.showSwitchLinkTypeError();
    }
  }

  @Override
  public void setDownLinkUDP() {
    if (mPlayer.setLinkType(LPConstants.LPLinkType.UDP)) {
      mView.showDownLinkUDP();
    } else {
      mView.showSwitchLinkTypeError();
    }
  }

  @Override
  public void setRouter(BaseRouter router) {
    // The router must be a LiveRoomRouterListener, otherwise the cast throws ClassCastException.
    mRouterListener = (LiveRoomRouterListener) router;
    mRecorder = mRouterListener.getLiveRoom().getRecorder();
    mPlayer = mRouterListener.getLiveRoom().getPlayer();
  }

  @Override
  public void subscribe() {
    Precondition.checkNotNull(mRouterListener);

    // Any link type other than TCP is shown as UDP.
    if (LPConstants.LPLinkType.TCP == mRecorder.getLinkType()) {
      mView.showUpLinkTCP();
    } else {
      mView.showUpLinkUDP();
    }

    if (LPConstants.LPLinkType.TCP == mPlayer.getLinkType()) {
      mView.showDownLinkTCP();
    } else {
      mView.showDownLinkUDP();
    }

    mView.onVideoDefinitionChanged(mRecorder.getVideoDefinition());

  }

  @Override
  public void unSubscribe() {

  }

  @Override
  public void destroy() {
    mRecorder = null;
    mRouterListener = null;
    mPlayer = null;
    mView = null;
  }

}
