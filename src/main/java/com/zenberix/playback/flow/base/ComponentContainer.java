/*
 * A FrameLayout that pairs a ComponentManager with an EventDispatcher over that same manager. It
 * adds and removes components by their class, both in the manager's list and as full-size child
 * views, and forwards outside events to the registered components. New components are built by
 * reflection through a public Context constructor and receive the container's outer listener. A
 * class can have at most one registered component. Dispatched bundles are cleared after delivery.
 */
package com.zenberix.playback.flow.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valravia.android.zenberix.common.support.tracker.LiveLog;

/**
 * 组件管理者；也是组件事件分发容器
 *
 */
public class ComponentContainer extends FrameLayout {

    private ComponentManager manager;
    private EventDispatcher eventDispatcher;
    private ComponentEventListener outerEventListener;

    public ComponentContainer(Context context) {
        super(context);
        init();
    }

    public ComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化组件管理和事件分发
     */
    public void init() {
        // Every constructor ends here, so both fields are set once construction finishes. Calling
        // init again replaces them with fresh, empty instances.
        manager = new ComponentManager(getContext());
        eventDispatcher = new EventDispatcher(manager);
    }

    /**
     * 动态添加组件
     *
     * @param component 组件
     */
    private void addComponent(IComponent component) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With index -1, addView appends the view at the end, which in a FrameLayout draws on top
        // of the earlier children.
        int index = getComponentLayerIndex(component);
        addView(component.getView(), index, layoutParams);
    }

    /**
     * @param component
     * @return
     */
    private int getComponentLayerIndex(IComponent component) {
        // Scans children in order and returns the index of the first child whose component has
        // exactly the same class. It returns -1 as soon as it meets a child that no tracked
        // component owns, or when nothing matches.
        for (int i = 0; i < getChildCount(); i++) {
            IComponent childComponent = manager.getComponentByView(getChildAt(i));
            if (childComponent == null) {
                return -1;
            } else {
                if (childComponent.getClass() == component.getClass()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 动态移除组件
     *
     * @param component 组件
     */
    private void removeComponent(IComponent component) {
        removeView(component.getView());
        component.destroy();
    }

    /**
     * 动态添加组件通过key
     *
     * @param componentClazz 组件
     */
    public void addComponentByKey(Class<? extends IComponent> componentClazz) {
        // Null keys and classes that are already registered are ignored. A failed construction
        // leaves both the manager and the view tree unchanged.
        if (componentClazz == null) {
            return;
        }
        IComponent iComponent = manager.getComponentByKey(componentClazz);
        if (iComponent != null) {
            return;
        }
        IComponent newComponent = generateComponentByKey(componentClazz);
        if(newComponent == null){
            return;
        }
        // The component enters the manager's list before its view is attached, so it is already
        // tracked while the layer index is computed.
        manager.addComponent(newComponent);
        addComponent(newComponent);
    }

    /**
     * 动态移除组件通过key
     *
     * @param componentClazz 组件
     */
    public void releaseComponentByKey(Class<? extends IComponent> componentClazz) {
        // The view is removed and destroy is called before the component leaves the manager. A
        // class with no registered component, including null, is ignored.
        IComponent iComponent = manager.getComponentByKey(componentClazz);
        if (iComponent != null) {
            removeComponent(iComponent);
            manager.removeComponent(iComponent);
        }
    }

    /**
     * 通过key创建组件
     *
     * @param keyClazz 组件key
     */
    private IComponent generateComponentByKey(Class<? extends IComponent> keyClazz) {
        IComponent component = null;
        try {
            if(keyClazz != null){
                // Needs a public constructor that takes exactly one Context. A missing
                // constructor, an abstract class or an exception from the constructor is caught
                // and logged, and yields null.
                component = keyClazz.getConstructor(Context.class).newInstance(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LiveLog.recordWarn("ComponentContainer", e.toString());
        }
        if (component != null) {
            // Components created before any listener is set get one later, when
            // setComponentEventListener pushes it to all registered components.
            if (this.outerEventListener != null) {
                component.setComponentEventListener(outerEventListener);
            }
        }
        return component;
    }

    /**
     * 实现外界对组件传递事件的监听
     *
     * @param listener 外界通讯接口
     */
    public void setComponentEventListener(ComponentEventListener listener) {
        this.outerEventListener = listener;
        // Reaches only components already in the manager; components added later get the listener
        // at creation instead.
        manager.forEach(host -> host.setComponentEventListener(outerEventListener));
    }

    /**
     * 提供给对外(Container外部)事件分发
     * 分发普通消息
     * @param event 事件Id
     * @param extra 参数
     */
    public final void dispatchComponentEvent(int event, Bundle extra) {
        // Delivers to every registered component in registration order, then clears extra, so
        // callers must not reuse the bundle.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchComponentEvent(event, extra);
        }
    }

    /**
     * 提供给对外(Container外部)事件分发
     * 分发错误信息
     * @param event 事件ID
     * @param bundle 参数
     */
    public final void dispatchErrorEvent(int event, Bundle bundle) {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchErrorEvent(event, bundle);
        }
    }

    /**
     * 提供给对外(Container外部)事件分发
     * 错误信息;指定不包括哪些Host
     * @param componentFilter 过滤组件
     * @param event           事件ID
     * @param bundle          参数
     */
    public final void dispatchErrorEvent(ComponentFilter componentFilter, int event, Bundle bundle) {
        // Only components for which the filter returns true receive the event, and a null filter
        // lets all of them through. The bundle is cleared afterwards.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchErrorEvent(componentFilter, event, bundle);
        }
    }

    /**
     * @param key 组件key
     * @return 组件
     */
    public IComponent getComponentByKey(Class<? extends IComponent> key) {
        // Returns null for an unregistered class. Matching is by exact class, so a subclass
        // instance does not match its parent's key.
        return manager.getComponentByKey(key);
    }

}
