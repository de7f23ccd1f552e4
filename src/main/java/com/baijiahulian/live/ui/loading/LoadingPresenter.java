/*
 * Presenter of the loading screen. It holds the room id, sign, partner id and user that the view
 * passes to room entry. It also holds a launch listener that relays each launch event to the view,
 * and on error or success to the router. Once subscribed with a room in place, it watches the
 * launch steps; the step matching SWITCH_PERIOD starts a timer. If the first frame has not come
 * when the timer fires, the view shows the switch tip. setRouter must come before subscribe and
 * setLiveRoom, or those calls do nothing.
 */
package com.baijiahulian.live.ui.loading;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.models.imodels.IUserModel;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 直播间加载：进入教室的参数、启动进度回调，以及拉流超时后的切换线路提示
 */
public class LoadingPresenter implements LoadingContract.Presenter {

    /** The launch step after which the first frame is awaited, and the seconds to wait for it. */
    private static final int SWITCH_PERIOD = 12;

    private LiveRoomRouterListener routerListener;
    private LoadingContract.View view;
    private final long roomId;
    private final String sign;
    private final String partnerId;
    private final IUserModel userModel;
    private final LPLaunchListener launchListener;
    /**
     * Subscription to the launch steps made in subscribe and disposed in unSubscribe.
     */
    private Disposable launchStepDisposable;
    /**
     * The one pending switch tip timer. startReConnectTimer disposes any earlier timer before
     * starting a new one, so at most one is live.
     */
    private Disposable switchTimerDisposable;

    public LoadingPresenter(LoadingContract.View view, Long roomId, String sign, String partnerId, IUserModel userModel) {
        this.view = view;
        // A null room id is stored as -1.
        this.roomId = roomId == null ? -1 : roomId;
        this.sign = sign;
        this.partnerId = partnerId;
        this.userModel = userModel;
        // The listener is made once here, so getLaunchListener always returns the same object.
        // Each callback reads the view field at call time, so view updates stop after destroy.
        this.launchListener = new LPLaunchListener() {
            @Override
            public void onItemStart(String msg) {
                if (LoadingPresenter.this.view != null) {
                    LoadingPresenter.this.view.itemStart(msg);
                }
            }

            @Override
            public void onItemFinish(String msg) {
                if (LoadingPresenter.this.view != null) {
                    LoadingPresenter.this.view.itemFinish(msg);
                }
            }

            @Override
            public void onReconnectTimes(String msg, int times) {
                if (LoadingPresenter.this.view != null) {
                    LoadingPresenter.this.view.launchReconnect(msg, times);
                }
            }

            // Step progress is logged like an item start: only the message is shown, not the step
            // counts.
            @Override
            public void onLaunchSteps(int completeSteps, int totalSteps, String msg) {
                if (LoadingPresenter.this.view != null) {
                    LoadingPresenter.this.view.itemStart(msg);
                }
            }

            // The router shows the error first, then the view logs the failure line.
            @Override
            public void onLaunchError(LPError error, String msg) {
                if (routerListener != null) {
                    routerListener.showError(error);
                }
                if (LoadingPresenter.this.view != null) {
                    LoadingPresenter.this.view.launchFailed(msg);
                }
            }

            // The router moves to the main screen before the success line is logged; in the
            // mentoring activity that step removes the loading fragment.
            @Override
            public void onLaunchSuccess(LiveRoom liveRoom, String msg) {
                if (routerListener != null) {
                    routerListener.navigateToMain();
                }
                if (LoadingPresenter.this.view != null) {
                    LoadingPresenter.this.view.launchFinish(msg);
                }
            }
        };
    }

    @Override
    public void setRouter(BaseRouter router) {
        routerListener = (LiveRoomRouterListener) router;
    }

    @Override
    public LPLaunchListener getLaunchListener() {
        return launchListener;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public IUserModel getUser() {
        return userModel;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public void setLiveRoom(LiveRoom liveRoom) {
        if (routerListener != null) {
            routerListener.setLiveRoom(liveRoom);
        }
    }

    @Override
    public void subscribe() {
        // Without a router or a room there are no launch steps to watch, so no timer is started
        // from here.
        if (routerListener == null || routerListener.getLiveRoom() == null) {
            return;
        }
        launchStepDisposable = routerListener.getLiveRoom().getObservableOfLaunchSteps()
                .subscribe(command -> {
                    // Steps arrive as strings. Only the one equal to "12" starts the timer, and
                    // the same constant gives a delay of 12 seconds.
                    if (String.valueOf(SWITCH_PERIOD).equals(command)) {
                        startReConnectTimer(SWITCH_PERIOD);
                    }
                });
    }

    @Override
    public void unSubscribe() {
        // Both subscriptions are disposed, so a timer still pending never shows the tip.
        RxUtils.unSubscribe(launchStepDisposable);
        RxUtils.unSubscribe(switchTimerDisposable);
    }

    @Override
    public void destroy() {
        // Only the view is cleared. The router stays set, so launch errors and success still reach
        // it after destroy.
        view = null;
    }

    @Override
    public void back() {
        if (routerListener != null) {
            routerListener.superFinish();
        }
    }

    @Override
    public void startReConnectTimer(long delay) {
        // Any earlier timer is cancelled first, so a new call restarts the countdown instead of
        // adding a second timer.
        RxUtils.unSubscribe(switchTimerDisposable);
        // Observable.timer emits once after delay seconds, and the result moves to the main thread
        // because it touches the view. Example: with delay 12 the tip can appear no sooner than 12
        // seconds after the call.
        switchTimerDisposable = Observable.timer(delay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    // The tip is only useful while the first frame has not arrived.
                    if (view == null || LaunchQueueExecuteProxy.getInstance().isExecuted("firstFrame")) {
                        return;
                    }
                    view.showSwitchDownLink();
                });
    }

    @Override
    public void switchDownLinkType() {
        // Without a router or a room the link type stays as it is, but the timer below still
        // restarts.
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            LPConstants.LPLinkType linkType = routerListener.getLiveRoom().getPlayer().getLinkType();
            // Only TCP becomes UDP; UDP or any other type becomes TCP.
            routerListener.getLiveRoom().getPlayer().setLinkType(linkType == LPConstants.LPLinkType.TCP
                    ? LPConstants.LPLinkType.UDP : LPConstants.LPLinkType.TCP);
            // The router is told only after the player's link type has changed.
            routerListener.notifySwitchDownLinkType();
        }
        // The timer restarts after each switch, so the tip can return if the first frame still has
        // not arrived 12 seconds later.
        startReConnectTimer(SWITCH_PERIOD);
    }
}
