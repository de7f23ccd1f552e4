/*
 * Keeps registered components in a CopyOnWriteArrayList and supports lookup by exact class or by
 * view, plus ordered iteration with an optional filter. Iteration runs over a snapshot, so a
 * listener that adds or removes components during forEach does not affect the current pass.
 * Lookups return the first match, or null when there is none.
 */
package com.zenberix.playback.flow.base;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 组件管理;主要是负责对组件进行分类管理
 *
 */
public class ComponentManager {

    private Context context;
    private List<IComponent> componentList; //静态组件列表

    public ComponentManager(Context context) {
        this.context = context;
        this.componentList = new CopyOnWriteArrayList<>();
        generateDefaultComponentList();
    }

    /**
     * 组装默认的组件列表
     */
    private void generateDefaultComponentList() {

    }

    /**
     * 通过key获取子Host
     */
    IComponent getComponentByKey(Class<? extends IComponent> keyClazz) {

        for (IComponent host : componentList) {
            // Compares Class objects with ==, so only the exact type matches, and a null key
            // matches nothing.
            if (keyClazz == host.getClass()) {
                return host;
            }
        }

        return null;
    }

    /**
     * 遍历list
     */
    public void forEach(ComponentOnEachListener listener) {

        for (IComponent host : componentList) {
            listener.onEach(host);
        }
    }

    /**
     * @param componentFilter 组件过滤器
     * @param listener        items执行
     */
    public void forEach(ComponentFilter componentFilter, ComponentOnEachListener listener) {

        for (IComponent host : componentList) {
            // A null filter passes every component; otherwise only components for which filter
            // returns true are visited.
            if (componentFilter == null || componentFilter.filter(host)) {
                listener.onEach(host);
            }
        }
    }

    public IComponent getComponentByView(View childAt) {
        for (IComponent component : componentList) {
            if (component.getView() == childAt) {
                return component;
            }
        }
        return null;
    }

    void addComponent(IComponent component) {
        componentList.add(component);
    }

    void removeComponent(IComponent component) {
        componentList.remove(component);
    }

    /**
     * Empties the list without calling destroy on any component and without touching their views.
     */
    void release() {
        componentList.clear();
    }
}
