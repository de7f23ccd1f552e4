/*
 * Presenter for the loading screen. It holds the room-entry parameters that the fragment passes to
 * LiveSDK.enterRoom. It also builds one LPLaunchListener that relays launch callbacks to the view
 * while it is attached, and to the router on error or success. subscribe watches the room's
 * launch-step stream and, on the step equal to SWITCH_PERIOD, starts a one-shot timer. If the
 * first frame has not arrived when the timer fires, it reports a pull-stream failure and shows the
 * link-switch tip. setRouter must precede setLiveRoom and subscribe, and destroy detaches the
 * view.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.loading;

import android.util.Log;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 默认直播间分片加载控制器
 */

public class AvatarLoadingPresenter implements AvatarLoadingContract.Presenter {

    private LiveRoomRouterListener routerListener;
    private String sign;
    private IUserModel userModel;
    private long roomId;
    private String partnerId;
    private LPLaunchListener launchListener;
    private AvatarLoadingContract.View view;
    private Disposable launchStepDisposable;
    private Disposable switchTimerDisposable;
    /**
     * Serves twice: as the launch-step string that arms the timer, and as the timer's length in
     * seconds.
     */
    private static final int SWITCH_PERIOD=12;

    /**
     * roomId is unboxed into a long, so passing null throws.
     */
    public AvatarLoadingPresenter(AvatarLoadingContract.View view, Long roomId, String sign, String partnerId, IUserModel userModel) {
        this.view=view;
        this.roomId=roomId;
        this.sign=sign;
        this.userModel=userModel;
        this.partnerId=partnerId;
        initListener();
    }

    /**
     * Each callback checks view because destroy nulls it while the SDK may still report.
     */
    private void initListener(){
        launchListener=new LPLaunchListener() {
            @Override
            public void onItemStart(String msg) {
                if (view!=null){
                    view.itemStart(msg);
                }
            }

            @Override
            public void onItemFinish(String msg) {
                if (view!=null){
                    view.itemFinish(msg);
                }
            }

            @Override
            public void onReconnectTimes(String msg, int times) {
                if (view!=null){
                    view.launchReconnect(msg,times);
                }
            }

            @Override
            public void onLaunchSteps(int completeSteps, int totalSteps,String msg) {
                Log.i("LaunchSteps","-----------launchSteps----------->"+completeSteps+":"+totalSteps);

                if (view!=null){
                    // The view is told one more total step than the SDK reports. The fragment's
                    // videoInitSuccess later marks that total complete.
                    view.showLoadingSteps(completeSteps,totalSteps+1);
                }

                if (view!=null){
                    // The step message is also logged as a started item.
                    view.itemStart(msg);
                }
            }

            @Override
            public void onLaunchError(LPError error,String msg) {

                // Errors go to the router first, then the view logs the failure.
                if (routerListener!=null){
                    routerListener.showError(error);
                }

                if (view!=null){
                    view.launchFailed(msg);
                }

            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom,String msg) {
                Log.i("LaunchSteps","---------------------->success");
                // The router navigates to the main screen before the view logs completion.
                if (routerListener!=null){
                    routerListener.navigateToMain();
                }

                if (view!=null){
                    view.launchFinish(msg);
                }
            }
        };
    }

    @Override
    public void setRouter(BaseRouter router) {
        // A router that is not a LiveRoomRouterListener causes a ClassCastException here.
        this.routerListener=(LiveRoomRouterListener)router;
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
        // Has no null check, so it requires setRouter first.
        routerListener.setLiveRoom(liveRoom);
    }

    @Override
    public void subscribe() {
        if (routerListener==null){
            return;
        }
        // Requires the router to already hold a live room, which setLiveRoom supplies.
        Observable<String> stepObservable=routerListener.getLiveRoom().getObservableOfLaunchSteps();
        launchStepDisposable=stepObservable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String command) throws Exception {
                  // Only the step string equal to 12 arms the link-switch timer.
                  if (command.equals(String.valueOf(SWITCH_PERIOD))){
                       startReConnectTimer(SWITCH_PERIOD);
                  }
            }
        });
    }

    @Override
    public void unSubscribe() {
        RxUtils.unSubscribe(launchStepDisposable);
        RxUtils.unSubscribe(switchTimerDisposable);
    }

    @Override
    public void destroy() {
        // Only the view is dropped; the router and subscriptions stay until unSubscribe.
        view=null;
    }

    @Override
    public void closeOrShowControl() {
        if (routerListener!=null){
            routerListener.isClearScreen();
        }
    }

    @Override
    public void back() {
        if (routerListener!=null){
            routerListener.superFinish();
        }
    }

    @Override
    public void showMoreMenu() {
        if (routerListener!=null){
            routerListener.navigateToMenu(false);
        }
    }

    @Override
    public void startReConnectTimer(long delay) {
        // Any pending countdown is disposed, so at most one timer is live.
        if (switchTimerDisposable!=null
                &&
                !switchTimerDisposable.isDisposed()){
            RxUtils.unSubscribe(switchTimerDisposable);
            switchTimerDisposable=null;
        }
        // interval with take(1) gives a single tick after delay seconds, delivered on the main
        // thread. For example, a delay of 12 fires once after 12 s and then completes.
        switchTimerDisposable=Observable
                .interval(delay,TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long counter) throws Exception {
                        // The tip is skipped once the view is detached or the first frame has been
                        // executed.
                        if (view==null || LaunchQueueExecuteProxy.getInstance().isExecuted("firstFrame")){
                            return;
                        }
                        String ip="";
                        LPConstants.LPLinkType linkType = null;
                        try {
                            // The teacher's user id is parsed as an integer key into the stream
                            // map. A parse failure or null lookup is caught, leaving ip empty and
                            // linkType null.
                            String userId = routerListener.getLiveRoom().getTeacherUser().getUserId();
                            LPAVMediaModel lpavMediaModel = routerListener.getLiveRoom().getPlayer().getChmUserStream().get(Integer.parseInt(userId));
                            if (lpavMediaModel != null){
                                linkType = lpavMediaModel.userLinkType;
                                ip = new LPIpAddress(lpavMediaModel.userIpAddr, lpavMediaModel.userPort).getAll();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            // Because this runs in finally, the failure event and tip are sent
                            // even when the lookup threw.
                            routerListener.getLiveRoom().getHubbleManager().pullStreamFailedEvent(ip, linkType);
                            view.showSwitchDownLink();
                        }
                    }
                });

    }

    /**
     * Intentionally empty; nothing happens when video init succeeds.
     */
    @Override
    public void videoInitSuccess() {
    }

    @Override
    public void switchDownLinkType() {
        if (routerListener!=null){
            LPConstants.LPLinkType linkType=routerListener.getLiveRoom().getPlayer().getLinkType();
            // TCP switches to UDP; any other type, including UDP, switches to TCP.
            if (linkType==LPConstants.LPLinkType.TCP){
                routerListener.getLiveRoom().getPlayer().setLinkType(LPConstants.LPLinkType.UDP);
            }else{
                routerListener.getLiveRoom().getPlayer().setLinkType(LPConstants.LPLinkType.TCP);
            }
            routerListener.notifySwitchDownLinkType();
        }
        // The timer is rearmed even without a router, so the tip can show again if the first frame
        // stays missing.
        startReConnectTimer(SWITCH_PERIOD);
    }
}
