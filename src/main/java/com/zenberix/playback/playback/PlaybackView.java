/*
 * Binds the shared playback engine's player to a playlist presenter and a PBRoom, and routes
 * playlist navigation, component setup and host callbacks. The host must call attachPlaybackEngine
 * first; it feeds the engine's params to the presenter, starts playback, creates or resets the
 * room, then sets up the watermark, PPT, chat, control events and sessions. Previous, next, select
 * and session actions all follow one order: notify the switch with the outgoing params, let the
 * presenter move, re-enter the room with the new params, then report the new current item. Events
 * raised by components arrive in onCustomEvent and are passed on to host listeners. destroy quits
 * the room and releases listeners, the survey subscription and two utility singletons.
 */
package com.zenberix.playback.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.dns.ZenbeRixDns;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.PBRoom;
import com.zenberix.pbvm.PBRoomImpl;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IChapterModel;
import com.zenberix.pbvm.models.PBJsonModel;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.chat.ChatComponent;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.component.custom.CustomComponent;
import com.zenberix.playback.ui.component.oldchat.OldChatComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.LiveBackQuitListener;
import com.zenberix.playback.ui.listener.OnAbnormalSituationOccurListener;
import com.zenberix.playback.ui.listener.OnAsyncLoadMoreDataListener;
import com.zenberix.playback.ui.listener.OnBackPressedListener;
import com.zenberix.playback.ui.listener.OnCatalogClickListener;
import com.zenberix.playback.ui.listener.OnCommentListener;
import com.zenberix.playback.ui.listener.OnIFrameOperationListener;
import com.zenberix.playback.ui.listener.OnPlayCompleteListener;
import com.zenberix.playback.ui.listener.OnPlayCurrListener;
import com.zenberix.playback.ui.listener.OnPlaySwitchListener;
import com.zenberix.playback.ui.listener.OnPlayerReRequestListener;
import com.zenberix.playback.ui.listener.OnProjectionScreenListener;
import com.zenberix.playback.ui.listener.OnShareListener;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.ui.widget.BaseVideoView;
import com.zenberix.playback.util.NetWatchUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.playback.util.PBShareDialog;
import com.zenberix.playback.util.SkinAnalysisEngine;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.listeners.OnDNDStatusChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnDecodeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener;
import com.zenberix.wzzbvideoplayer.listeners.OnNetworkDetectListener;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaybackView extends BaseVideoView implements PlayBackViewContract.View {

    /**
     * Returned by getPartnerType and checked in doPlayComplete; it is private and only assigned
     * here, to GT.
     */
    private LPConstants.PartnerType partnerType = LPConstants.PartnerType.GT; //合作方类型
    /**
     * Holds the playlist and the current params; it is assigned only in setPresenter.
     */
    private PlayBackViewContract.Presenter presenter;
    private HashMap<String, Integer> skinPackage;
    /**
     * Created on the first attach or enterRoom, then reset with new params on later entries; quit
     * and set to null in destroy.
     */
    private PBRoom pbRoom;
    // callback
    private OnPlaySwitchListener playSwitchListener;
    private OnPlayCurrListener playCurrListener;
    private OnCatalogClickListener catalogClickListener;
    private OnFirstFrameListener firstFrameListener;
    private OnPlayCompleteListener playCompleteListener;
    private OnProjectionScreenListener projectionScreenListener;
    private OnBackPressedListener backPressedListener;
    private OnIFrameOperationListener iframeOperationListener;
    private OnShareListener shareListener;
    private OnAsyncLoadMoreDataListener asyncLoadMoreDataListener;
    private OnAbnormalSituationOccurListener abnormalSituationOccurListener;
    private OnNetworkDetectListener networkDetectListener;
    private OnPlayerReRequestListener playerReRequestListener;
    private OnDecodeListener decodeListener;
    private OnCommentListener commentListener;
    /**
     * Subscription to the room's survey stream; disposed before each resubscribe and in destroy,
     * so at most one is live.
     */
    private Disposable disposableOfCloseSurvey;
    private boolean isSupportBackgroundPlay; //是否支持后台播放

    private LiveBackQuitListener liveBackQuitListener;//直播回退退出监听

    private OnDNDStatusChangeListener mDNDStatusChangeListener;
    // 用于展示重播界面
    private boolean isShowRePlay = false;

    public PlaybackView(Context context) {
        super(context);
    }

    public PlaybackView(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr instead of delegating to the three-argument constructor of this
        // class.
        super(context, attrs, 0);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initPresenter() {
        // The constructed presenter is not kept here; the presenter field is filled only through
        // setPresenter.
        new PlaybackViewPresenter(this);
    }

    public void attachPlaybackEngine() {
        // Same as attaching with no extra components.
        attachPlaybackEngine(null);
    }

    public void attachPlaybackEngine(List<IComponent> components) {
        // With no engine player, the abnormal-situation listener is told and nothing else changes,
        // so a later load still throws.
        if (ZenbeRixPlayBackEngine.getInstance().getPlayer() == null) {
            if (abnormalSituationOccurListener != null)
                abnormalSituationOccurListener.onPlayerIsNull();
            return;
        }
        initPlayer(ZenbeRixPlayBackEngine.getInstance().getPlayer(), components);
        initVideoInfoParams(ZenbeRixPlayBackEngine.getInstance().getParams());
        // The player observes the activity lifecycle only when the context is an
        // AppCompatActivity; other contexts get no lifecycle binding.
        if (getContext() instanceof AppCompatActivity)
            ((AppCompatActivity) getContext()).getLifecycle().addObserver(zenbeRixVideoPlayer);
        zenbeRixVideoPlayer.play();
        // Reuses an existing room by resetting it to the current params instead of creating a
        // second one.
        if (pbRoom == null) {
            pbRoom = PBRoomImpl.createPBRoom(context, presenter.getCurrentParams());
            pbRoom.bindVideoPlayer(zenbeRixVideoPlayer);
        } else pbRoom.reset(presenter.getCurrentParams());
        // Records the step11 timestamp for player statistics.
        PlayerStatisticsHelper.saveStep("step11", System.currentTimeMillis());
        showWaterMark();
        initPPT();
        initChat();
        notifyEvent();
        notifySessions(presenter.getSessions());
        // Either the host loads more data asynchronously for the current params, or the control
        // buttons are refreshed at once from the presenter's list.
        if (asyncLoadMoreDataListener != null && presenter != null) {
            asyncLoadMoreDataListener.onLoadMoreData(presenter.getCurrentParams());
        } else reloadNotifyEvent();
        // Needs pbRoom, which the lines above guarantee is non-null here.
        sendIframeCloseSignal();
    }

    @Override
    protected void exit(boolean requestPortrait) {
        // Closing is left to the host: the back listener gets the current params, position and
        // duration. The requestPortrait flag is not used here.
        if (backPressedListener != null && presenter != null)
            backPressedListener.onBackPressed(presenter.getCurrentParams(), getCurrPos(), getDuration());
    }

    @Override
    protected void doPlayPre() {
        // Outgoing params go to notifyPlaySwitch before the presenter moves, so the switch
        // listener sees the item being left and notifyPlayCurrent sees the new one.
        super.doPlayPre();
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlayPrevious();
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    /**
     * 重新播放功能按钮
     */
    @Override
    protected void doRePlay() {
        // Re-enters the room with the current params, with no super call and no switch
        // notification.
        enterRoom(presenter.getCurrentParams());
    }

    @Override
    protected void doPlaySelect(String entityNumber) {
        super.doPlaySelect(entityNumber);
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlaySelect(entityNumber);
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doPlayGTSelect(String session, String sub_session_id) {
        super.doPlayGTSelect(session, sub_session_id);
        if (presenter != null) {
            // The start time is reset before the switch notification sees the params.
            presenter.getCurrentParams().getVideoInfoParams().resetStartTime();
            notifyPlaySwitch(presenter.getCurrentParams());
            // A null sub-session falls back to selecting by session alone, through the same path
            // as doPlaySelect.
            if (sub_session_id == null) {
                presenter.doPlaySelect(session);
            } else {
                presenter.doPlayGTSelect(session, sub_session_id);
            }
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doPlayNext() {
        super.doPlayNext();
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlayNext();
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doPlaySession(String session) {
        super.doPlaySession(session);
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlaySession(session);
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doPlayComplete() {
        // For GT, the finish view is added when the custom info's entity type is "3" or replay
        // display is on; for example, entity type "1" with setShowRePlay(true) still shows it.
        // Other partners move to the next session, or toast and call doPlayNext when none is
        // named.
        super.doPlayComplete();
        // Reset before the completion listener runs, so the listener receives params whose start
        // time is already reset.
        if (presenter != null)
            presenter.getCurrentParams().getVideoInfoParams().resetStartTime();
        if (playCompleteListener != null)
            playCompleteListener.onPlayComplete(getCurrVideoInfoParams());
        if (partnerType != null && partnerType == LPConstants.PartnerType.GT) {
            if ((getCustomInfo() != null && getCustomInfo().entityType.equals("3")) || isShowRePlay) {
                componentContainer.addComponentByKey(ComponentKey.FINISH_VIEW_COMPONENT);
            }
        } else {
            String no = presenter.getNextSession();
            // An empty or null next session shows the completion toast, adds the loading component
            // and falls back to doPlayNext.
            if (TextUtils.isEmpty(no)) {
                UIToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.liveback_play_complete_tip));
                componentContainer.addComponentByKey(ComponentKey.LOADING_COMPONENT);
                doPlayNext();
            } else doPlaySession(no);
        }
    }

    private void notifyPlayComplete() {
    }

    @Override
    public PlayerStatusGetter getPlayerStatusGetter() {
        // The view itself is the PlayerStatusGetter.
        return this;
    }
    /**
     * 开课
     */
    private void enterRoom(IVideoInfoParams videoParams) {
        // Clears the controller component's state before the room changes. instanceof is false for
        // null, so a missing controller is skipped.
        if (componentContainer != null) {
            IComponent component;
            if ((component = componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)) instanceof ControllerComponent) {
                ControllerComponent controllerComponent = (ControllerComponent) component;
                controllerComponent.clear();
            }
        }
        // Creates the room on first use, otherwise resets it to the new params; either way it is
        // bound to this view's player.
        if (pbRoom == null) {
            pbRoom = PBRoomImpl.createPBRoom(context, videoParams);
            pbRoom.bindVideoPlayer(zenbeRixVideoPlayer);
        } else pbRoom.reset(videoParams);
        // Statistics restart for the new item: first-report is turned off, old steps are cleared,
        // and step0 and step11 get the same timestamp.
        PlayerStatisticsHelper.isFirstReport = false;
        PlayerStatisticsHelper.clearStep();
        PlayerStatisticsHelper.saveStep("step0", System.currentTimeMillis());
        PlayerStatisticsHelper.saveStep("step11", System.currentTimeMillis());
        // Entry happens after the reset so the room uses the new params. PPT, chat, events and
        // sessions are then rewired against it, unlike attach, which also starts playback and
        // shows the watermark.
        pbRoom.enterRoom();
        initPPT();
        initChat();
        notifyEvent();
        notifySessions(presenter.getSessions());
    }

    private void initChat() {
        // Both chat components are fetched so that exactly one, or neither, is left connected.
        IComponent chatComp = componentContainer.getComponentByKey(ComponentKey.OLD_CHAT_COMPONENT);
        IComponent gtChatComp = componentContainer.getComponentByKey(ComponentKey.CHAT_COMPONENT);
        // Entity type "1" loads the old chat and disconnects the new one; "3" does the reverse;
        // any other type, for example "2", disconnects both.
        if (presenter.getCurrentParams().getVideoInfoParams().getEntityType().equals("1")) {
            loadMessage(chatComp, pbRoom.getChatVM());
            disConnect(gtChatComp);
        } else if (presenter.getCurrentParams().getVideoInfoParams().getEntityType().equals("3")) {
            loadMessage(gtChatComp, pbRoom.getChatVM());
            disConnect(chatComp);
        } else {
            disConnect(chatComp);
            disConnect(gtChatComp);
        }
    }

    private void loadMessage(IComponent comp, ChatVM chatVM) {
        // Dispatches on the runtime type; null or any other component type is ignored.
        if (comp instanceof ChatComponent) {
            ChatComponent gtChatComponent = (ChatComponent) comp;
            gtChatComponent.loadMessage(chatVM);
        } else if (comp instanceof OldChatComponent) {
            OldChatComponent oldChatComponent = (OldChatComponent) comp;
            oldChatComponent.loadMessage(chatVM);
        }
    }

    private void disConnect(IComponent comp) {
        // Same dispatch as loadMessage; unknown or null components are ignored.
        if (comp instanceof ChatComponent) {
            ChatComponent loadMessage = (ChatComponent) comp;
            loadMessage.disConnect();
        } else if (comp instanceof OldChatComponent) {
            OldChatComponent oldChatComponent = (OldChatComponent) comp;
            oldChatComponent.disConnect();
        }
    }

    private void initPPT() {
        // Only entity type "1" binds the PPT component to the room; all other types unbind it. The
        // cast requires PPT_COMPONENT to map to a PPTComponent.
        if (presenter.getCurrentParams().getVideoInfoParams().getEntityType().equals("1")) {
            PPTComponent pptComponent = (PPTComponent) componentContainer.getComponentByKey(ComponentKey.PPT_COMPONENT);
            pptComponent.bindPBRoom(pbRoom);
        } else {
            PPTComponent pptComponent = (PPTComponent) componentContainer.getComponentByKey(ComponentKey.PPT_COMPONENT);
            pptComponent.unBindPBRoom();
        }
    }

    /**
     * 播放器控制层功能按钮,以及控制层侧边栏可以根据这里获得的事件操作
     */
    private void notifyEvent() {
        // 封面大图
        onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CURRENT, BundlePool.obtain(this.presenter.getEntityNumber()));
        //上一集按钮
        if (this.presenter != null && this.presenter.isHavePre())
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_PRE, BundlePool.obtain());
        //下一集按钮
        if (this.presenter != null && this.presenter.isHaveNext())
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_NEXT, BundlePool.obtain());
        //目录按钮
        if (this.presenter != null && (!this.presenter.isHaveNext() && !this.presenter.isHavePre()))
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CENTER, BundlePool.obtain());

        // After the cover, previous, next and catalog events above, this sends the current entity
        // type string to the components, but only when current params exist.
        if (this.presenter != null && this.presenter.getCurrentParams() != null)
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_ENTITY_TYPE, BundlePool.obtain(this.presenter.getCurrentParams().getVideoInfoParams().getEntityType()));

    }

    /**
     * 设置是否支持后台播放能力
     */
    public void supportBackgroundPlay(boolean supportBackgroundPlay) {
        // Only stored here and returned by isSupportBackgroundPlay.
        this.isSupportBackgroundPlay = supportBackgroundPlay;
    }

    /**
     * @return 获取是否支持后台播放
     */
    public boolean isSupportBackgroundPlay() {
        return isSupportBackgroundPlay;
    }

    /**
     * 换肤
     */
    public void setSkinPackage(HashMap<String, Integer> skinPackage) {
        // Stored in the SkinAnalysisEngine singleton rather than on this view, so it is shared by
        // every user of that singleton.
        SkinAnalysisEngine.getInstance().setSkinPackage(skinPackage);
    }

    /**
     * 传递播放列表的参数以及场景参数
     */
    public void initVideoInfoParams(List<IVideoInfoParams> params) {
        // Dropped when no presenter is set.
        if (presenter != null)
            presenter.initVideoInfoParams(params);
    }

    public void setPlaySwitchListener(OnPlaySwitchListener playSwitchListener) {
        this.playSwitchListener = playSwitchListener;
    }

    public void setAbnormalSituationOccurListener(OnAbnormalSituationOccurListener listener) {
        this.abnormalSituationOccurListener = listener;
    }

    public void setOnNetworkDetectListener(OnNetworkDetectListener listener) {
        // Stored, and pushed to the player at once when the player exists; before that it is only
        // stored here.
        this.networkDetectListener = listener;
        if (zenbeRixVideoPlayer != null)
            zenbeRixVideoPlayer.setOnNetworkDetectListener(networkDetectListener);
    }

    public void setFirstFrameListener(OnFirstFrameListener firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    public void setCatalogClickListener(OnCatalogClickListener catalogClickListener) {
        this.catalogClickListener = catalogClickListener;
    }

    public void setPlayCurrListener(OnPlayCurrListener playCurrListener) {
        this.playCurrListener = playCurrListener;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        this.playCompleteListener = listener;
    }

    public void setOnHttpDnsLookUpCallback(ZenbeRixDns.OnHttpDnsLookUpCallback listener) {
        // Goes to the OkCore network singleton, not to this view.
        OkCore.getInstance().setOnHttpDnsLookUpCallback(listener);
    }

    public void setProjectionScreenListener(OnProjectionScreenListener listener) {
        this.projectionScreenListener = listener;
    }

    public void setBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    public void setIframeOperationListener(OnIFrameOperationListener listener) {
        this.iframeOperationListener = listener;
    }

    public void setOnAsyncLoadMoreDataListener(OnAsyncLoadMoreDataListener listener) {
        this.asyncLoadMoreDataListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }

    public void setPlayerReRequestListener(OnPlayerReRequestListener playerReRequestListener) {
        this.playerReRequestListener = playerReRequestListener;
    }

    public void setDecodeListener(OnDecodeListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    public void setCommentListener(OnCommentListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setLiveBackQuitListener(LiveBackQuitListener listener) {
        this.liveBackQuitListener = listener;
    }

    public void setDNDStatusChangeListener(OnDNDStatusChangeListener listener) {
        mDNDStatusChangeListener = listener;
    }

    private void releaseListeners() {
        // Clears seven listeners; the remaining listener fields keep their references.
        playSwitchListener = null;
        playCurrListener = null;
        projectionScreenListener = null;
        backPressedListener = null;
        iframeOperationListener = null;
        mDNDStatusChangeListener = null;
        networkDetectListener = null;

    }

    @Override
    protected void setTaOnly(boolean isTaOnly) {
        // Has no effect before the room exists.
        if (pbRoom != null)
            pbRoom.setTaOnly(isTaOnly);
    }

    @Override
    public void setPresenter(PlayBackViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setShowRePlay(boolean shown) {
        // Read in doPlayComplete to decide whether the finish view is shown for GT.
        this.isShowRePlay = shown;
    }

    /**
     * 重新播放
     */
    public void rePlay() {
        // Same as doRePlay: re-enters the room with the current params.
        enterRoom(presenter.getCurrentParams());
    }

    @Override
    public void load() {
        // Requires a successful attachPlaybackEngine, which creates the player.
        if (null == zenbeRixVideoPlayer) throw new IllegalArgumentException("must attach playback engine before load");
        if (presenter != null) {
            // The presenter starts loading before the room is entered with its current params.
            presenter.startLoad();
            enterRoom(presenter.getCurrentParams());
        }
        // Same choice as in attach: async load by the host, or an immediate refresh of the
        // controls.
        if (asyncLoadMoreDataListener != null && presenter != null) {
            asyncLoadMoreDataListener.onLoadMoreData(presenter.getCurrentParams());
        } else reloadNotifyEvent();
    }

    @Override
    protected void onCustomEvent(int eventCode, Bundle bundle) {
        // Maps component event codes to host listeners, reading payloads under the bundle keys
        // "serializable_data", "int_data_2" and "bool_data". Unknown codes are ignored.
        switch (eventCode) {
            case UIEventKey.CUSTOM_CODE_REQUEST_FIRST_FRAME:
                if (firstFrameListener != null) firstFrameListener.onFirstFrame();
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_CATALOG_CLICK:
                if (catalogClickListener != null) catalogClickListener.click();
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION_STATUS:
                // The dot model is read and cast before the listener check, then passed with the
                // current params.
                PBDotModel pointSelectModel = (PBDotModel) bundle.getSerializable("serializable_data");
                if (iframeOperationListener != null)
                    iframeOperationListener.getPointStatus(pointSelectModel, getCurrVideoInfoParams());
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION:
                PBDotModel eventModel = (PBDotModel) bundle.getSerializable("serializable_data");
                if (iframeOperationListener != null)
                    iframeOperationListener.onIFrameOperation(eventModel.message, presenter.getCurrentParams());
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_PROJECTION_SCREEN:
                int iconType = bundle.getInt("int_data_2");
                if (projectionScreenListener != null)
                    this.showDialogFragment(context, projectionScreenListener.projectionScreenGuideIconClick(context, iconType));
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_SHARE:
                if (null != shareListener) {
                    // The dialog lists the host's share options; a pick calls back into the host
                    // with the context and the chosen type.
                    PBShareDialog dialog = PBShareDialog.newInstance(shareListener.getShareList());
                    dialog.setListener(shareType -> {
                        shareListener.onShareClicked(getContext(), shareType);
                    });
                    this.showDialogFragment(getContext(), dialog);
                }
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE:
                // The new do-not-disturb flag is passed to the host listener when one is set.
                boolean isDND = bundle.getBoolean("bool_data");
                if (mDNDStatusChangeListener != null) {
                    mDNDStatusChangeListener.onDNDStatusChange(isDND);
                }
                break;
            default:
                break;
        }
    }

    public void setPointStatus(PBDotModel dotModel, PBConstants.PointStatus status) {
        // Forwarded to the controller component; nothing happens when the container or controller
        // is missing.
        if (componentContainer != null) {
            IComponent component;
            if ((component = componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)) instanceof ControllerComponent) {
                ControllerComponent controllerComponent = (ControllerComponent) component;
                controllerComponent.setPointContentStatus(dotModel, status);
            }
        }
    }

    /**
     * 设置pk视图
     */
    public void setPkView(View view) {
        IComponent component;
        // Forwarded only when CUSTOM_COMPONENT maps to a CustomComponent.
        if ((component = componentContainer.getComponentByKey(ComponentKey.CUSTOM_COMPONENT)) instanceof CustomComponent) {
            final CustomComponent customComponent = (CustomComponent) component;
            customComponent.sekPkView(view);
        }
    }

    /**
     * 设置水印
     */
    private void showWaterMark() {
        // No watermark without current params; otherwise the lesson id and user number from the
        // BIZ params are shown by the custom component.
        if (this.presenter.getCurrentParams() == null) {
            return;
        }
        IComponent component;
        if ((component = componentContainer.getComponentByKey(ComponentKey.CUSTOM_COMPONENT)) instanceof CustomComponent) {
            final CustomComponent customComponent = (CustomComponent) component;
            customComponent.showWaterMark(this.presenter.getCurrentParams().getBIZParams().lessonId,
                    this.presenter.getCurrentParams().getBIZParams().userNumber);
        }
    }

    @Override
    public LPConstants.PartnerType getPartnerType() {
        return this.partnerType;
    }

    private void notifyPlayCurrent(IVideoInfoParams currVideoInfoParams) {
        if (playCurrListener != null) playCurrListener.onCurrParams(currVideoInfoParams);
    }

    private void notifyPlaySwitch(IVideoInfoParams currVideoInfoParams) {
        // Resets the outgoing item's start time, tells the host, then asks the room to update its
        // memory helper immediately.
        currVideoInfoParams.getVideoInfoParams().resetStartTime();
        if (playSwitchListener != null) playSwitchListener.onSwitch(currVideoInfoParams);
        if (pbRoom != null) pbRoom.memoryHelperUpdateImmediately();
    }

    private int getCurrPos() {
        // 0 when no player exists yet.
        return zenbeRixVideoPlayer != null ? zenbeRixVideoPlayer.getCurrentPosition() : 0;
    }

    private void clearChat() {
        // Clears the view model and the chat component, and only when a room exists.
        if (pbRoom != null) {
            pbRoom.getChatVM().clearChat();
            ChatComponent gtChatComponent = (ChatComponent) componentContainer.getComponentByKey(ComponentKey.CHAT_COMPONENT);
            if (gtChatComponent != null) {
                gtChatComponent.clearChat();
            }
        }
    }

    public IVideoInfoParams getCurrVideoInfoParams() {
        // Null when no presenter is set.
        return presenter != null ? presenter.getCurrentParams() : null;
    }

    private void rePlay(IVideoInfoParams currVideoInfoParams) {
        // For HK direct params, the player's video info is reset to the current item before the
        // base replay runs.
        if (currVideoInfoParams.getVideoInfoParams() instanceof HKDirectInfoParams) {
            HKDirectInfoParams params = (HKDirectInfoParams) currVideoInfoParams.getVideoInfoParams();
            resetVideoInfo(params.getCurrentItem());
        }
        super.doRePlay();
    }

    public void pauseVideo() {
        requestPause();
    }

    public void startVideo() {
        requestPlay();
    }

    public void updateVideoInfoParams(List<IVideoInfoParams> infoParams) {
        // Refreshes controls, the engine's params and the presenter with the new list.
        notifyData(infoParams);
    }

    public void updateChapterVideoInfoParams(List<IChapterModel> videoInfoParams) {
        // Flattens chapters into one list in chapter order, skipping null or empty lists; chapters
        // with 2, none and 3 items give 5 entries.
        List<IVideoInfoParams> infoParams = new ArrayList<>();
        for (IChapterModel videoParams : videoInfoParams) {
            if (videoParams.getParamsLists() != null && videoParams.getParamsLists().size() > 0) {
                infoParams.addAll(videoParams.getParamsLists());
            }
        }
        notifyData(infoParams);
    }

    public Bitmap getSnapshot() {
        return zenbeRixVideoPlayer != null ? zenbeRixVideoPlayer.takeSnapshot() : null;
    }

    private void notifyData(List<IVideoInfoParams> infoParams) {
        // Runs first, so the button events reflect the presenter's state before it receives the
        // new list.
        reloadNotifyEvent();
        // The engine keeps the new list as well, so a later attach reads the updated params.
        ZenbeRixPlayBackEngine.getInstance().resetParams(infoParams);
        if (presenter != null) {
            presenter.notifyData(infoParams);
        }
    }

    private void reloadNotifyEvent() {
        // Signals that reloading is over, then resends the previous, next and catalog events
        // without the cover or entity-type events.
        onPlayEvent(UIEventKey.CUSTOM_CODE_DATA_RELOAD_OVER, BundlePool.obtain());
        //上一集按钮
        if (this.presenter != null && this.presenter.isHavePre()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_PRE, BundlePool.obtain());
        }
        //下一集按钮
        if (this.presenter != null && this.presenter.isHaveNext()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_NEXT, BundlePool.obtain());
        }
        //目录按钮
        if (this.presenter != null && (!this.presenter.isHaveNext() && !this.presenter.isHavePre()))
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CENTER, BundlePool.obtain());
    }

    @Override
    public void destroy() {
        // The base view is torn down first; then the presenter, the room, which is quit and set to
        // null, the two utility singletons, the listeners and the survey subscription.
        super.destroy();
        if (presenter != null) presenter.destroy();
        if (pbRoom != null) {
            pbRoom.quitRoom();
            pbRoom = null;
        }
        NetWatchUtil.getInstance().release();
        PBActionStatistics.getInstance().release();
        releaseListeners();
        LPRxUtils.dispose(disposableOfCloseSurvey);
    }

    private void sendIframeCloseSignal() {
        // Drops any earlier subscription so repeated attaches do not stack handlers.
        LPRxUtils.dispose(disposableOfCloseSurvey);
        disposableOfCloseSurvey = pbRoom.getPBRoomServer().getObservableOfSurvey()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<PBJsonModel>() {
                    @Override
                    public void call(PBJsonModel jsonObject) {
                        // Forwards the survey data with the params current when it arrives.
                        if (iframeOperationListener != null)
                            iframeOperationListener.onIFrameOperation(jsonObject.data, presenter.getCurrentParams());
                    }
                });

    }

    //指定是否进入勿扰模式
    public void changeDNDStatus(boolean inDnd) {
        // Forwarded to the controller component; nothing happens when it is missing.
        if (componentContainer != null) {
            IComponent component;
            if ((component = componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)) instanceof ControllerComponent) {
                ControllerComponent controllerComponent = (ControllerComponent) component;
                controllerComponent.changeDNDStatus(inDnd);
            }
        }
    }

    //弹出红包时由外部唤起关闭红包的操作
    public void notifyOpenedRedEnvelope(String classUrl) {
        // Passes the class URL to the controller component, if present.
        if (componentContainer != null) {
            IComponent component;
            if ((component = componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)) instanceof ControllerComponent) {
                ControllerComponent controllerComponent = (ControllerComponent) component;
                controllerComponent.notifyOpenedRedEnvelope(classUrl);
            }
        }
    }

    @Override
    public ChatVM getChatVM() {
        // Null before the room exists and after destroy.
        if (pbRoom != null)
            return pbRoom.getChatVM();

        return null;
    }
}
