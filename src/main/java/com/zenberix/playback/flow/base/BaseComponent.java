/*
 * Abstract base for a component that owns a single view. The constructor creates the view, then
 * calls the presenter, view and listener hooks in that order, so getView and findViewById already
 * work inside each hook. Events go outward through one listener, which the container sets.
 */
package com.zenberix.playback.flow.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 加入MVP 模式的生命周期
 */
public abstract class BaseComponent implements IComponent{

    private View mView;
    private Context mContext;
    private ComponentEventListener mComponentEventListener;

    public BaseComponent(Context context) {
        this.mContext = context;
        // These hooks run inside the superclass constructor, before subclass field initializers
        // execute, so a value a hook assigns to an initialized subclass field is overwritten
        // afterwards.
        mView = onCreateComponentView(context);
        initPresenter();
        onInitView();
        onInitListeners();
    }

    protected abstract View onCreateComponentView(Context context);
    protected abstract void onInitView();//初始化View
    protected abstract void initPresenter();//初始化Presenter

    protected <V  extends BaseView,P extends  BasePresenter> void bindVP(V v, P p){}

    /**
     * Not called by the constructor; subclasses must trigger data loading themselves.
     */
    protected abstract void initData();
    protected abstract void onInitListeners();

    /**
     * 在组件内部;查找子View
     * @param id
     * @param <T>
     * @return
     */
    protected final <T extends View> T findViewById(int id) {
        // Unchecked cast: T must match the real view type or a ClassCastException occurs at the
        // caller's assignment. Returns null when no view has the id.
        return (T) mView.findViewById(id);
    }

    @Override
    public void destroy() {

    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setComponentEventListener(ComponentEventListener listener) {
        this.mComponentEventListener = listener;
    }

    /**
     * 只作用在Container内部
     * @param event 提供给对内(Container)的事件处理
     */
    @Override
    public void onComponentEvent(int event, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int event, Bundle extra) {

    }

    /**
     * The listener is notified first and the bundle is cleared afterwards. The listener must copy
     * any values it needs before returning, and the caller cannot reuse the bundle.
     */
    public void dispatchComponentEvent(int event, Bundle bundle){
        if (mComponentEventListener != null) {
            mComponentEventListener.onComponentEvent(event, bundle);
        }
        if(bundle != null){
            bundle.clear();
        }
    }
}
