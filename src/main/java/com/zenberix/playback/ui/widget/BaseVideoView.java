/*
 * Hosts a full-size ComponentContainer and joins it to a ZenbeRixVideoPlayer in both directions.
 * Requests raised by components arrive through componentEventListener and become player calls,
 * container layout switches or subclass hooks. Player callbacks registered in initPlayer become
 * numeric play and error events dispatched to the components. The constructor resolves the partner
 * type, builds the container in init and then calls initPresenter. initPlayer must run before
 * anything that touches the player, and destroy tears down the container and drops the player.
 * Subclasses supply exit, loading, the partner type, custom events and the TA-only switch, and may
 * override the doPlay* hooks.
 */
package com.zenberix.playback.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleObserver;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.ui.component.ComponentContainer;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.component.error.ErrorComponent;
import com.zenberix.playback.ui.component.loading.BaseLoadingComponent;
import com.zenberix.playback.ui.component.log.LogComponent;
import com.zenberix.playback.ui.component.video.VideoComponent;
import com.zenberix.playback.flow.base.ComponentEventListener;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferingListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheInitListener;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

import java.util.List;

/**
 * The PlayerStatusGetter methods delegate to the player field. Only getCurrentPosition,
 * getDuration, isInitialized and getVideoPlayer tolerate a null player, so the others are valid
 * only between initPlayer and destroy.
 */
public abstract class BaseVideoView extends FrameLayout implements PlayerStatusGetter, LifecycleObserver {
    /**
     * 合作单位
     */
    private LPConstants.PartnerType partnerType = LPConstants.PartnerType.GT;
    /**
     * 宽
     */
    private float profiledWidth;
    /**
     * 高
     */
    private float profiledHeight;
    /**
     * 是否测量完成
     */
    private boolean isMeasureOver;
    /**
     * 播放器
     */
    protected ZenbeRixVideoPlayer zenbeRixVideoPlayer;
    /**
     * 分发组件事件
     */
    protected ComponentContainer componentContainer;
    /**
     * Kept from the constructor; the dialog helpers and findFragmentByTag cast it to
     * AppCompatActivity, so they need the view to be created with such an activity as its context.
     */
    protected Context context;
    /**
     * 组件事件回调
     */
    protected ComponentEventListener componentEventListener = new ComponentEventListener() {
        // Each known request code maps to one action, and unknown codes fall through to
        // onCustomEvent. Player cases assume initPlayer has already set the player. Cases that
        // read data assume a non-null Bundle, except EXIT, which treats a null Bundle as false.
        @Override
        public void onComponentEvent(int code, Bundle data) {
            switch (code) {
                case UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_VIDEO_VIEW:
                    if (componentContainer != null) {
                        componentContainer.switchPPTToVideoView();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_VIDEO_TO_BIG_VIEW:
                    if (componentContainer != null) {
                        componentContainer.switchVideoToBigView();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW:
                    if (componentContainer != null) {
                        componentContainer.switchPPTToBigView();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY:
                    zenbeRixVideoPlayer.play();
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PAUSE:
                    zenbeRixVideoPlayer.pause();
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SEEK:
                    // Bundle.getInt returns 0 when "int_data" is absent, so a request without a
                    // value seeks to position 0.
                    int seek = data.getInt("int_data");
                    zenbeRixVideoPlayer.seek(seek);
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_REPLAY:
                    doRePlay();
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SET_RATE:
                    zenbeRixVideoPlayer.setPlayRate(data.getFloat("float_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_EXIT:
                    // A null bundle counts as a non-long press.
                    exit(data == null ? false : data.getBoolean("bool_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_NEXT:
                    doPlayNext();
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SESSION:
                    doPlaySession(data.getString("string_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_TAKE_SNAPSHOT:
                    // If no ControllerComponent is registered, the handler returns without taking
                    // a snapshot, because the result has nowhere to go.
                    IComponent componentObject = componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT);
                    if (!(componentObject instanceof ControllerComponent)) {
                        return;
                    }
                    ControllerComponent controllerComponent = (ControllerComponent) componentObject;
                    controllerComponent.onTakeSnapshotResult(zenbeRixVideoPlayer.takeSnapshot());
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SELECT:
                    doPlaySelect(data.getString("string_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_GT_SELECT:
                    // The vid comes from "string_data" and the definition from "string_data1".
                    doPlayGTSelect(data.getString("string_data"), data.getString("string_data1"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_PRE:
                    doPlayPre();
                    break;
                case UIEventKey.CUSTOM_CODE_SET_TAONLY:
                    boolean taOnly = data.getBoolean("bool_data");
                    setTaOnly(taOnly);
                    break;
                default:
                    // Any code not listed above reaches the subclass unchanged, together with its
                    // bundle.
                    onCustomEvent(code, data);
                    break;
            }
        }
    };

    public BaseVideoView(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The partner type must be known before init, because init hands it to the new container.
     */
    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        partnerType = getPartnerType();
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Unlike the three-argument constructor, this one does not call getPartnerType, so init
        // passes the GT default to the container.
        init();
    }

    /**
     * The container is added as a MATCH_PARENT child, so all components draw over the whole view.
     * Its listener is wired before initPresenter runs.
     */
    protected void init() {
        componentContainer = new ComponentContainer(getContext());
        componentContainer.setPartnerType(partnerType);
        componentContainer.setComponentEventListener(componentEventListener);
        addView(componentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initPresenter();
    }

    /**
     * Order matters: the container must be initialised with componentList before any lookup. The
     * list must hold a VideoComponent under ZENBERIX_VIDEO_VIEW, because the cast and getVideoView
     * have no null check.
     */
    public void initPlayer(ZenbeRixVideoPlayer zenbeRixVideoPlayer, List<IComponent> componentList) {
        // Stored first, because the callbacks registered below and the getters all read this
        // field.
        this.zenbeRixVideoPlayer = zenbeRixVideoPlayer;
        componentContainer.init(BaseVideoView.this, componentList);
        IComponent componentObject = componentContainer.getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW);
        VideoComponent videoComponent = (VideoComponent) componentObject;
        this.zenbeRixVideoPlayer.bindPlayerView(videoComponent.getVideoView());

        // Buffering start and end are forwarded as events -99010 and -99011 with no bundle.
        this.zenbeRixVideoPlayer.addOnBufferingListener(new OnBufferingListener() {
            @Override
            public void onBufferingStart() {
                componentContainer.dispatchPlayEvent(-99010, null);
            }

            @Override
            public void onBufferingEnd() {
                componentContainer.dispatchPlayEvent(-99011, null);
            }
        });

        this.zenbeRixVideoPlayer.addOnCacheInitListener(new OnCacheInitListener() {
            @Override
            public void onCacheInit(List<SessionInfo> list, String vid) {
                // The cached session list and vid reach the controller only when one is
                // registered; otherwise they are dropped.
                IComponent componentObject = componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT);
                if (!(componentObject instanceof ControllerComponent)) {
                    return;
                }
                ControllerComponent controllerComponent = (ControllerComponent) componentObject;
                controllerComponent.setSessionInfos(list, vid);
            }
        });

        // On completion, doPlayComplete runs first, which by default moves the video to the big
        // view. Then every status, completion included, is broadcast as -99031 with the status
        // wrapped by BundlePool.obtain.
        this.zenbeRixVideoPlayer.addOnPlayerStatusChangeListener(playerStatus -> {
            if (playerStatus == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                doPlayComplete();
            }
            componentContainer.dispatchPlayEvent(-99031, BundlePool.obtain(playerStatus));
        });

        // Player errors bypass onErrorEvent and go straight to the container with the player's
        // code and message.
        this.zenbeRixVideoPlayer.addOnPlayerErrorListener(playerError ->
                componentContainer.dispatchErrorEvent(playerError.getCode(), BundlePool.obtain(playerError.getMessage())));

        // Progress reaches components as -99019, with the two callback values in "int_arg1" and
        // "int_arg2" in that order.
        this.zenbeRixVideoPlayer.addOnPlayingTimeChangeListener((currPositionMs, durationMs) -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", currPositionMs);
            bundle.putInt("int_arg2", durationMs);
            componentContainer.dispatchPlayEvent(-99019, bundle);
        });

        // Report messages go only to the log component, not through dispatch, and are skipped when
        // no log component is registered.
        this.zenbeRixVideoPlayer.addReportListener(msg -> {
            if (componentContainer.getComponentByKey(ComponentKey.LOG_COMPONENT) != null) {
                componentContainer.getComponentByKey(ComponentKey.LOG_COMPONENT).onPlayerEvent(UIEventKey.CUSTOM_CODE_DISPATCH_REPORT_LOG, BundlePool.obtain(msg));
            }
        });
        this.zenbeRixVideoPlayer.addOnPrepareListener(() ->
                componentContainer.dispatchPlayEvent(-99018, BundlePool.obtain()));
        // initData runs before -99055 is dispatched, so the statistics source and any guide
        // component are set up before components learn of the first frame.
        this.zenbeRixVideoPlayer.addOnFirstFrame(() -> {
            initData();
            componentContainer.dispatchPlayEvent(-99055, null);
        });
        // Only cache info types 1001 and 1002 produce a toast, shown at the bottom with a 50 px
        // vertical offset; other types are ignored.
        this.zenbeRixVideoPlayer.addOnCacheInfoListener((type, message) -> {
            if (type == 1001 ||
                    type == 1002) {
                UIToastUtil.showToast(context, message, Gravity.BOTTOM, 0, 50);
            }
        });
        this.zenbeRixVideoPlayer.addOnSeekCompleteListener(() ->
                componentContainer.dispatchPlayEvent(-99014, null));
        // The player may already hold an error before it is bound here. A non-empty stored message
        // is replayed into the error and log components so they show it at once.
        if (!TextUtils.isEmpty(zenbeRixVideoPlayer.getErrorMsg())) {
            ErrorComponent errorComponent = (ErrorComponent) componentContainer.getComponentByKey(ComponentKey.ERROR_COMPONENT);
            if (errorComponent != null) {
                errorComponent.showError(zenbeRixVideoPlayer.getErrorCode(), zenbeRixVideoPlayer.getErrorMsg());
            }
            LogComponent logComponent = (LogComponent) componentContainer.getComponentByKey(ComponentKey.LOG_COMPONENT);
            if (logComponent != null) {
                logComponent.showError(zenbeRixVideoPlayer.getErrorCode(), zenbeRixVideoPlayer.getErrorMsg());
            }
        }
        // If the player is already prepared or initialized when bound, the loading component is
        // told showLadingSteps(1, 2) immediately instead of waiting for a status event.
        BaseLoadingComponent loadingComponent = (BaseLoadingComponent) componentContainer.getComponentByKey(ComponentKey.LOADING_COMPONENT);
        if (loadingComponent != null) {
            if (zenbeRixVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_PREPARED
                    || zenbeRixVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
                loadingComponent.showLadingSteps(1, 2);
            }
        }
    }

    /**
     * 传入预制数据
     */
    protected void notifySessions(List<PBSession> sessions) {
        // The sessions are dropped silently when no ControllerComponent is registered.
        IComponent componentObject = componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT);
        if (!(componentObject instanceof ControllerComponent)) {
            return;
        }
        ControllerComponent controllerComponent = (ControllerComponent) componentObject;
        controllerComponent.initSessions(sessions);
    }

    /**
     * 播放器反馈Error
     */
    protected void onErrorEvent(int code, Bundle bundle) {
        if (componentContainer != null) {
            componentContainer.dispatchErrorEvent(code, bundle);
        }
    }

    /**
     * 首帧后初始化打点数据并处理引导
     */
    protected void initData() {
        // TA打点数据传入
        PBActionStatistics.getInstance().initDataSource(getContext(), zenbeRixVideoPlayer.getCustomParams());
        // 引导
        handleGuideComponent();
    }

    /**
     * 获取组件
     */
    protected IComponent getComponentByKey(ComponentKey componentKey) {
        // Returns null both when the container is null and when no component is registered under
        // the key.
        return componentContainer != null ? componentContainer.getComponentByKey(componentKey) : null;
    }

    /**
     * Only the HK partner type gets a guide, and it is shown at most once per preference key. For
     * example, entityType "2" uses IS_FIRST_VIDEO_RUN; any other value uses
     * IS_FIRST_PLAY_BACK_RUN.
     */
    private void handleGuideComponent() {
        if (partnerType == LPConstants.PartnerType.HK) {
            CustomParams customInfo = zenbeRixVideoPlayer.getCustomParams();
            if (customInfo != null) {
                PBConstants.SPKey spKey;
                if (customInfo.entityType.equals("2")) {
                    spKey = PBConstants.SPKey.IS_FIRST_VIDEO_RUN;
                } else {
                    spKey = PBConstants.SPKey.IS_FIRST_PLAY_BACK_RUN;
                }
                // A missing preference reads as true, so the very first run shows the guide.
                boolean isFirstPlay = SharedPreferencesUtil.getInstance().getBoolean(getContext(), spKey.getSpKey(), true);
                if (isFirstPlay) {
                    // The flag is cleared before the guide is added, so later first frames under
                    // the same key add nothing.
                    SharedPreferencesUtil.getInstance().putData(getContext(), spKey.getSpKey(), false);
                    componentContainer.addComponentByKey(ComponentKey.GUIDE_COMPONENT);
                }
            }
        } else if (partnerType == LPConstants.PartnerType.GT) {

        }
    }

    /**
     * Requires initPlayer to have run, because the player is used without a null check.
     */
    public void requestPlay() {
        zenbeRixVideoPlayer.play();
    }

    public void requestPause() {
        zenbeRixVideoPlayer.pause();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change is processed. Once isMeasureOver is set, later resizes, such
        // as rotation, do not recompute or re-dispatch.
        if (!isMeasureOver) {
            // 测量宽高完成，按16:9计算四周需要填充的区域并分发
            float width = getMeasuredWidth();
            float height = getMeasuredHeight();
            // 1.7777778 is 16/9, and only one padding value is set; the other stays at its
            // previous value, 0 on first use. Example: 2000x1000 gives a ratio of 2.0 and
            // profiledWidth (2000 - 1777.78) / 2 ≈ 111.1 per side. Example: 1080x1080 gives
            // profiledHeight (1080 - 607.5) / 2 = 236.25 per side.
            if (width / height >= 1.7777778F) {
                profiledWidth = (width - 1.7777778F * height) / 2.0f;
            } else {
                profiledHeight = (height - width / 1.7777778F) / 2.0f;
            }
            // Components receive the measured size in "float_arg1" and "float_arg2" and the
            // per-side padding in "float_arg3" and "float_arg4".
            Bundle bundle = BundlePool.obtain();
            bundle.putFloat("float_arg1", width);
            bundle.putFloat("float_arg2", height);
            bundle.putFloat("float_arg3", profiledWidth);
            bundle.putFloat("float_arg4", profiledHeight);
            onPlayEvent(UIEventKey.CUSTOM_CODE_ACTIVITY_RENDER_OVER, bundle);
            isMeasureOver = true;
        }
    }

    /**
     * 分发播放器事件
     */
    public void onPlayEvent(int eventCode, Bundle bundle) {
        // Ignored when the container is null.
        if (componentContainer != null) {
            componentContainer.dispatchPlayEvent(eventCode, bundle);
        }
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        // Throws if called before initPlayer or after destroy, since the player field is then
        // null.
        return zenbeRixVideoPlayer.getPlayerStatus();
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 instead of throwing when no player is bound, so it stays callable after
        // destroy.
        return zenbeRixVideoPlayer != null ? zenbeRixVideoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return zenbeRixVideoPlayer != null ? zenbeRixVideoPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return zenbeRixVideoPlayer.getBufferPercentage();
    }

    @Override
    public float getPlayRate() {
        return zenbeRixVideoPlayer.getPlayRate();
    }

    @Override
    public CustomParams getCustomInfo() {
        return zenbeRixVideoPlayer.getCustomParams();
    }

    @Override
    public long getSurplusVideoSize() {
        // Scales customInfo.duration by the unplayed fraction of playback. Example: position 30000
        // of 120000 with customInfo.duration 400 gives (1 - 0.25) * 400 = 300. At position 0 the
        // full value is returned directly.
        if (getCustomInfo() != null) {
            // 剩余大小 =（1 - （当前播放进度 / 总时长））*total size
            if (getCurrentPosition() == 0) {
                return getCustomInfo().duration;
            }
            return (long) ((1 - ((float) getCurrentPosition() / (float) getDuration())) * (float) getCustomInfo().duration);
        }
        return 0;
    }

    @Override
    public boolean isPlayLocalVideo() {
        return zenbeRixVideoPlayer.isOffline();
    }

    @Override
    public boolean isPlaying() {
        return zenbeRixVideoPlayer.isPlaying();
    }

    @Override
    public boolean isInitialized() {
        // False with no player or while the player is still STATE_IDLE; true for any later state.
        return zenbeRixVideoPlayer != null
                && !zenbeRixVideoPlayer.getPlayerStatus().equals(PlayerStatus.STATE_IDLE);
    }

    /**
     * 更换回放做的
     */
    protected void resetVideoInfo(DirectVideoItem videoItem) {

    }

    /**
     * 退出回放页
     */
    protected abstract void exit(boolean longPress);

    /**
     * 重播
     */
    protected void doRePlay() {

    }

    /**
     * 类型
     */
    protected abstract LPConstants.PartnerType getPartnerType();

    /**
     * 初始化
     */
    protected abstract void initPresenter();

    /**
     * 加载
     */
    protected abstract void load();

    /**
     * 上个直播
     */
    protected void doPlayPre() {
        // By default only the video is moved to the big view; this hook and the other doPlay*
        // hooks ignore their arguments here.
        if (componentContainer != null) {
            componentContainer.switchVideoToBigView();
        }
    }

    /**
     * 自定义选择播放
     */
    protected void doPlaySelect(String definition) {
        // The definition is unused by this default implementation.
        if (componentContainer != null) {
            componentContainer.switchVideoToBigView();
        }
    }

    /**
     * GT选择播放
     */
    protected void doPlayGTSelect(String vid, String definition) {
        // The vid and definition are both unused by this default implementation.
        if (componentContainer != null) {
            componentContainer.switchVideoToBigView();
        }
    }

    /**
     * 下个直播
     */
    protected void doPlayNext() {
        // Same default behaviour as the other doPlay* hooks: only the layout switch.
        if (componentContainer != null) {
            componentContainer.switchVideoToBigView();
        }
    }

    /**
     * session切换直播
     */
    protected void doPlaySession(String vid) {
        if (componentContainer != null) {
            componentContainer.switchVideoToBigView();
        }
    }

    /**
     * 视频播放完成
     */
    protected void doPlayComplete() {
        // Called from the status listener before the completion status is broadcast.
        if (componentContainer != null) {
            componentContainer.switchVideoToBigView();
        }
    }

    /**
     * 自定义通信
     */
    protected abstract void onCustomEvent(int code, Bundle data);

    /**
     * 只看TA
     */
    protected abstract void setTaOnly(boolean taOnly);

    public void destroy() {
        // The container is destroyed and detached before the player reference is dropped.
        // Afterwards only the null-tolerant getters can be called.
        componentContainer.destroy();
        removeView(componentContainer);
        zenbeRixVideoPlayer = null;
    }

    protected void showDialogFragment(Context context, BaseDialogFragment fragment) {
        // The tag is the fragment's simple class name plus its hashCode. Nothing happens if this
        // instance is already added or a fragment with that tag exists, so repeated calls do not
        // stack copies. commitAllowingStateLoss lets the add go through after state is saved, and
        // executePendingTransactions attaches the fragment before the method returns. VdsAgent is
        // told about the add in between.
        if (fragment == null) {
            return;
        }
        if (!fragment.isAdded() && ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            String tag = fragment.getClass().getSimpleName() + fragment.hashCode();
            FragmentTransaction addedFt = ft.add(fragment, tag);
            VdsAgent.onFragmentTransactionAdd(ft, fragment, tag, addedFt);
            addedFt.commitAllowingStateLoss();
            ((AppCompatActivity) context).getSupportFragmentManager().executePendingTransactions();
        }

    }

    protected BaseDialogFragment findFragmentByTag(String tag) {
        // Returns null when no fragment has the tag. The tag must follow the
        // class-name-plus-hashCode form used by showDialogFragment to find fragments shown there.
        return (BaseDialogFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Same de-duplication and immediate commit as the BaseDialogFragment overload, for any
     * DialogFragment.
     */
    protected void showDialogFragment(Context context, DialogFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (!fragment.isAdded() && ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            String tag = fragment.getClass().getSimpleName() + fragment.hashCode();
            FragmentTransaction addedFt = ft.add(fragment, tag);
            VdsAgent.onFragmentTransactionAdd(ft, fragment, tag, addedFt);
            addedFt.commitAllowingStateLoss();
            ((AppCompatActivity) context).getSupportFragmentManager().executePendingTransactions();
        }

    }

    @Override
    public ZenbeRixVideoPlayer getVideoPlayer() {
        // Null before initPlayer and after destroy.
        return zenbeRixVideoPlayer;
    }
}
