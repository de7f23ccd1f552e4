/*
 * Shows a PPT view inside an inflated FrameLayout and resizes it as the bound room's camera goes
 * off or on. bindPBRoom subscribes to the room's media-change stream on the main thread. With
 * video off, it requests the big PPT view and shrinks the container to 1x1 pixel; with video on,
 * it restores a 100x75 dp box. unBindPBRoom, also run by destroy, reverses this so the component
 * can be bound again. An entity-type player event shows or hides the container, and a tap on it
 * requests switching the PPT to the video view.
 */
package com.zenberix.playback.ui.component.ppt;

import static com.zenberix.playback.ui.event.UIEventKey.CUSTOM_CODE_DISPATCH_ENTITY_TYPE;
import static com.zenberix.playback.ui.event.UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW;
import static com.zenberix.playback.ui.event.UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_VIDEO_VIEW;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.PBRoom;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

abstract class BasePPTComponent extends BaseComponent {
    private FrameLayout pptContainer;
    private LPPPTView lppptView;
    private PBRoom pbRoom;
    private Disposable disposableOfMediaStatusChange;
    /**
     * True while the camera is treated as on. Media changes toggle it so that each toast shows
     * once per off or on transition, and starting true means a first video-on emission shows no
     * toast.
     */
    private boolean isHidden = true;

    BasePPTComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        pptContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wzzb_playback_ppt_view, null);
        return pptContainer;
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.PPT_COMPONENT;
    }

    /**
     * 绑定PBRoom，监听媒体状态变化并关联PPT视图
     */
    public void bindPBRoom(PBRoom pbRoom) {
        // While a room is bound, any later call returns without subscribing again.
        if (this.pbRoom != null) {
            return;
        }
        this.pbRoom = pbRoom;
        disposableOfMediaStatusChange = pbRoom.getPBRoomServer().getObservableOfMediaChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (!model.isVideoOn()) {
                        // Sent on every video-off emission, repeated ones included; only the toast
                        // below is limited by isHidden.
                        notifyComponentEvent(CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW, BundlePool.obtain());
                        if (isHidden) {
                            UIToastUtil.showToast(getContext(), "老师关闭了摄像头");
                            isHidden = false;
                        }
                    } else {
                        if (!isHidden) {
                            UIToastUtil.showToast(getContext(), "老师打开了摄像头");
                            isHidden = true;
                        }
                    }
                    // Runs for every emission, so the size is reapplied even when the state has
                    // not changed.
                    doOperationByIsVideoOn(model.isVideoOn());
                });
        // lppptView is looked up in onInitView, so that step must have run before binding.
        lppptView.attachPBRoom(pbRoom);
        // The lifecycle observer is added only for an AppCompatActivity context; with any other
        // context, lppptView gets no lifecycle callbacks from here.
        if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).getLifecycle().addObserver(lppptView);
        }
    }

    private void doOperationByIsVideoOn(boolean isVideoOn) {
        // Edits the container's existing params, so the container must already sit in a parent
        // that gave it params. Example: at a display density of 2, video on gives 200x150 px and
        // video off gives 1x1 px.
        ViewGroup.LayoutParams params = pptContainer.getLayoutParams();
        if (!isVideoOn) {
            params.width = 1;
            params.height = 1;
        } else {
            params.width = DisplayUtils.dip2px(getContext(), 100.0F);
            params.height = DisplayUtils.dip2px(getContext(), 75.0F);
        }
        pptContainer.setLayoutParams(params);
    }

    /**
     * 解绑PBRoom，释放PPT视图和订阅
     */
    public void unBindPBRoom() {
        // With no room bound there is nothing to undo, so destroy on a never-bound component
        // returns here.
        if (pbRoom == null) return;
        if (null != lppptView) {
            lppptView.onDestroyView();
        }
        // Restores the pre-bind state: the camera is treated as on and the container is back at
        // its 100x75 dp size.
        isHidden = true;
        doOperationByIsVideoOn(true);
        LPRxUtils.dispose(disposableOfMediaStatusChange);
        // Clearing the handle and pbRoom lets a later bindPBRoom get past its already-bound check.
        disposableOfMediaStatusChange = null;
        pbRoom = null;
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        switch (eventCode) {
            case CUSTOM_CODE_DISPATCH_ENTITY_TYPE:
                // Only the string "1" shows the container. Any other value, including a missing
                // key, makes it INVISIBLE, so it still takes layout space.
                String entityType = bundle.getString("string_data");
                if ("1".equals(entityType)) {
                    View view = getView();
                    view.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
                } else {
                    View view = getView();
                    view.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View getView() {
        return pptContainer;
    }

    @Override
    protected void onInitView() {
        lppptView = (LPPPTView) findViewById(R.id.ppt);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // A tap anywhere in the container sends the request with a pooled Bundle.
        pptContainer.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            notifyComponentEvent(CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_VIDEO_VIEW, BundlePool.obtain());
        });
    }

    public LPPPTView getPPTView() {
        return lppptView;
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the room is unbound.
        super.destroy();
        unBindPBRoom();
    }
}
