/*
 * FrameLayout that hosts the playback component views and routes events between them. init builds
 * a ComponentManager over the given or default components and an EventDispatcher over that
 * manager. It then adds each component view at a layer chosen by its ComponentKey ordinal and
 * wires it to the shared internal listener. Add and release requests from components change the
 * manager and the child views; other component events go to the outer listener and then to the
 * dispatcher, while the dispatch methods carry player and error events the other way. The switch
 * methods move the first child views between the video and PPT components. init must run before
 * the manager is used.
 */
package com.zenberix.playback.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.playback.error.PBErrorComponent;
import com.zenberix.playback.finishview.PBFinishViewComponent;
import com.zenberix.playback.loading.PBLoadingComponent;
import com.zenberix.playback.ui.component.guide.GuideComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import com.zenberix.playback.ui.event.EventDispatcher;
import com.zenberix.playback.flow.base.ComponentEventListener;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.ComponentFilter;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;

import java.util.List;

public final class ComponentContainer extends FrameLayout {
    private ComponentManager manager;
    private EventDispatcher eventDispatcher;
    private ComponentEventListener outerEventListener;
    private PlayerStatusGetter statusGetter;

    /**
     * This is copied into the manager in init, after the manager is built, so calling
     * setPartnerType after init does not reach the manager.
     */
    private LPConstants.PartnerType partnerType = LPConstants.PartnerType.GT;

    public ComponentContainer(Context context) {
        super(context);
    }

    public void init(PlayerStatusGetter statusGetter, List<IComponent> components) {
        // The manager is built first and the dispatcher is built over it, so both work on the same
        // component list.
        manager = new ComponentManager(getContext(), components);
        manager.setPartnerType(partnerType);
        eventDispatcher = new EventDispatcher(manager);
        this.statusGetter = statusGetter;
        // Components are added in list order, and each one's position is found against the
        // children already added.
        manager.forEach(this::addComponent);
    }

    public void switchPPTToVideoView(){
        // Both components must be present, or getComponentByKey returns null and this throws.
        // Their views are cast to FrameLayout, and only child 0 of each is swapped.
        FrameLayout videoView = (FrameLayout)getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW).getView();
        FrameLayout pptView = (FrameLayout) getComponentByKey(ComponentKey.PPT_COMPONENT).getView();
        View pptChildView = pptView.getChildAt(0);
        View videoChildView = videoView.getChildAt(0);
        // The container that holds the LPPPTView decides which child is stopped before the move
        // and started after it. The PPT container is checked first, and stop and start run only
        // while the view reports isAttached.
        boolean isPPTSwitchToVideo = pptChildView instanceof LPPPTView;
        boolean isBrocastSwitchToVideo = videoChildView instanceof LPPPTView;
        if (isPPTSwitchToVideo) {
            if (((LPPPTView) pptChildView).isAttached()) {
                ((LPPPTView) pptChildView).onStop();
            }
        } else if (isBrocastSwitchToVideo) {
            if (((LPPPTView) videoChildView).isAttached()) {
                ((LPPPTView) videoChildView).onStop();
            }
        }
        // Both containers are emptied before either add, because a view that still has a parent
        // cannot be added to another one.
        videoView.removeAllViews();
        pptView.removeAllViews();
        videoView.addView(pptChildView, 0);
        pptView.addView(videoChildView, 0);
        if (isPPTSwitchToVideo) {
            if (((LPPPTView) pptChildView).isAttached()) {
                ((LPPPTView) pptChildView).onStart();
            }
        } else if (isBrocastSwitchToVideo) {
            if (((LPPPTView) videoChildView).isAttached()) {
                ((LPPPTView) videoChildView).onStart();
            }
        }
    }

    /**
     * 对调视频in主屏，ppt in 小屏
     */
    public void switchVideoToBigView(){
        // This goes ahead only when the video container holds the LPPPTView. After the swap, that
        // view is back in the PPT component's view, which addComponent sized as the small window;
        // otherwise nothing changes.
        FrameLayout videoView = (FrameLayout)getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW).getView();
        FrameLayout pptView = (FrameLayout) getComponentByKey(ComponentKey.PPT_COMPONENT).getView();
        View pptChildView = pptView.getChildAt(0);
        View videoChildView = videoView.getChildAt(0);
        boolean isBrocastSwitchToVideo = videoChildView instanceof LPPPTView;
        if (isBrocastSwitchToVideo) {
            ((LPPPTView) videoChildView).onStop();
        } else {
            return;
        }
        videoView.removeAllViews();
        pptView.removeAllViews();
        videoView.addView(pptChildView, 0);
        pptView.addView(videoChildView, 0);
        ((LPPPTView) videoChildView).onStart();
    }

    /**
     * 对调视频in主屏，ppt in 小屏
     */
    public void switchPPTToBigView(){
        // This is the mirror case. It proceeds only when the PPT container holds the LPPPTView and
        // moves that view into the video component's full-size view; otherwise nothing changes.
        // Unlike switchPPTToVideoView, stop and start run here without an isAttached check.
        FrameLayout videoView = (FrameLayout)getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW).getView();
        FrameLayout pptView = (FrameLayout) getComponentByKey(ComponentKey.PPT_COMPONENT).getView();
        View pptChildView = pptView.getChildAt(0);
        View videoChildView = videoView.getChildAt(0);
        boolean isPPTSwitchToVideo = pptChildView instanceof LPPPTView;
        if (isPPTSwitchToVideo) {
            ((LPPPTView) pptChildView).onStop();
        } else {
            return;
        }
        videoView.removeAllViews();
        pptView.removeAllViews();
        videoView.addView(pptChildView, 0);
        pptView.addView(videoChildView, 0);
        ((LPPPTView) pptChildView).onStart();
    }

    private void addComponent(IComponent component) {
        ViewGroup.LayoutParams layoutParams;
        // PPT组件为小窗，其余默认全屏
        if (component instanceof PPTComponent) {
            // The PPT view gets a 100 by 75 dp window, converted to pixels for the current
            // density, while every other component fills the container.
            layoutParams = new ViewGroup.LayoutParams(DisplayUtils.dip2px(getContext(), 100), DisplayUtils.dip2px(getContext(), 75));
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int pos = getComponentLayerIndex(component);
        this.addView(component.getView(), pos, layoutParams);
        // The state getter and the listener are bound only after the view is placed, and the same
        // internal listener object serves every component.
        component.bindStateGetter(statusGetter);
        component.setComponentEventListener(internalComponentEventListener);
    }

    /**
     * This returns the index of the first child whose key ordinal is equal or greater, so children
     * stay ordered by ComponentKey and later keys draw on top. For example, with children keyed
     * ZENBERIX_VIDEO_VIEW, PPT_COMPONENT and ERROR_COMPONENT, adding LOADING_COMPONENT returns 2
     * and places it under the error view. Adding EYE_CARE_COMPONENT finds no match and returns -1,
     * which addView treats as an append. A child unknown to the manager also yields -1.
     */
    private int getComponentLayerIndex(IComponent component) {
        for (int i = 0 ; i < this.getChildCount(); i++) {
            IComponent child = manager.getComponentByView(this.getChildAt(i));
            if (child == null) {
                return -1;
            }
            if (child.getKey().ordinal() >= component.getKey().ordinal()) {
                return i;
            }
        }
        return -1;
    }

    private void removeComponent(IComponent component) {
        this.removeView(component.getView());
        component.destroy();
    }

    public void addComponentByKey(ComponentKey key) {
        // A key already in the manager is ignored, so repeated add requests create only one
        // instance. Only the keys handled by generateComponentByKey can be created here.
        IComponent component = manager.getComponentByKey(key);
        if (component != null) {
            return;
        } else {
            component = generateComponentByKey(key);
        }
        if (component == null) {
            return;
        }
        // The manager lists the component before its view is placed, so the layer search runs with
        // the component known to the manager but not yet a child view.
        this.manager.addComponent(component);
        addComponent(component);
    }

    private void releaseComponentByKey(ComponentKey key) {
        IComponent component = manager.getComponentByKey(key);
        if (component != null) {
            // The view is removed and the component destroyed before the manager drops it; a key
            // with no component does nothing.
            removeComponent(component);
            manager.removeComponent(component);
        }
    }

    private IComponent generateComponentByKey(ComponentKey key) {
        // Only the loading, error, guide and finish-view keys produce a component. Every other key
        // returns null, and the add is skipped.
        switch (key) {
            case LOADING_COMPONENT:
                return new PBLoadingComponent(getContext());
            case ERROR_COMPONENT:
                return new PBErrorComponent(getContext());
            case GUIDE_COMPONENT:
                return new GuideComponent(getContext());
            case FINISH_VIEW_COMPONENT:
                return new PBFinishViewComponent(getContext());
            default:
                return null;
        }
    }

    /**
     * One listener is shared by all components. Add and release requests are consumed here and
     * reach neither the outer listener nor the dispatcher. Both read a ComponentKey from
     * serializable_data, so they need a non-null data bundle.
     */
    private ComponentEventListener internalComponentEventListener = new ComponentEventListener() {
        @Override
        public void onComponentEvent(int eventCode, Bundle data) {
            switch (eventCode) {
                case UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT:
                    ComponentKey componentKey = (ComponentKey) data.getSerializable("serializable_data");
                    addComponentByKey(componentKey);
                    break;
                case UIEventKey.CUSTOM_CODE_RELEASE_COMPONENT:
                    ComponentKey componentKey1 = (ComponentKey) data.getSerializable("serializable_data");
                    releaseComponentByKey(componentKey1);
                    break;
                default:
                    // Other codes go first to the outer listener and then through the dispatcher
                    // to the components; the dispatcher is null only before init.
                    if (outerEventListener != null) {
                        outerEventListener.onComponentEvent(eventCode, data);
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.dispatchComponentEvent(eventCode, data);
                    }
                    break;
            }

        }
    };

    public void setComponentEventListener(ComponentEventListener listener) {
        this.outerEventListener = listener;
    }

    /**
     * hub => component
     */
    public final void dispatchPlayEvent(int eventCode, Bundle data) {
        // Events sent before init are dropped.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchPlayEvent(eventCode, data);
        }
    }

    /**
     * Dispatches certain event.
     * Only components which meet the limit of the filter can receive the event
     */
    public final void dispatchPlayEvent(ComponentFilter filter, int eventCode, Bundle data) {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchPlayEvent(filter, eventCode, data);
        }
    }

    /**
     * Dispatches error event to all components
     */
    public final void dispatchErrorEvent(int eventCode, Bundle data) {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchErrorEvent(eventCode, data);
        }
    }

    /**
     * Dispatches error event, uses filter to select target component
     */
    public final void dispatchErrorEvent(ComponentFilter filter, int eventCode, Bundle data) {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchErrorEvent(filter, eventCode, data);
        }
    }

    /**
     * find component by key
     */
    public IComponent getComponentByKey(ComponentKey key) {
        // This throws if called before init, because the manager is created there.
        return manager.getComponentByKey(key);
    }

    public void destroy() {
        // Each view is removed and each component destroyed before the list is cleared, which
        // leaves the manager with no components.
        manager.forEach(this::removeComponent);
        manager.release();
    }

    public void setPartnerType(LPConstants.PartnerType type) {
        this.partnerType = type;
    }

}
