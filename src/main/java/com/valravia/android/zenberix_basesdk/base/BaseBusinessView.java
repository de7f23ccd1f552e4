/*
 * Base for a reusable piece of UI bound to an Activity, whose owner attaches getContentView to its
 * own hierarchy. Construction only inflates getLayoutId; the owner must then call layout(), which
 * runs init followed by initListener. viewTag is a label the owner can set and read, and onDestroy
 * forwards to destroy.
 */
package com.valravia.android.zenberix_basesdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseBusinessView {

    private View contentView;
    private Activity context;
    private String viewTag;

    /**
     * A non-Activity context throws RuntimeException. Inflation runs inside this superclass
     * constructor, before subclass fields are initialized, so getLayoutId must not depend on them.
     * The null root means the layout root's layout_ attributes are not applied until the view gets
     * a parent.
     */
    public BaseBusinessView(Context content) {
        if (content instanceof Activity) {
            this.context = (Activity) content;
        } else {
            throw new RuntimeException("content must be activity");
        }
        contentView = LayoutInflater.from(context).inflate(getLayoutId(),null,false);
    }

    protected abstract void init();

    protected abstract int getLayoutId();

    protected abstract void initListener();

    protected abstract void destroy();

    public View getContentView() {
        return contentView;
    }

    protected Activity getBVContext() {
        return context;
    }

    /**
     * 查找 View
     * @param id id 的 int const
     * @return view
     */
    protected View fvId(int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    /**
     * view布局 主动调用此方法  初始化视图和监听器
     */
    public void layout() {
        init();
        initListener();
    }

    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }

    public String getViewTag() {
        return viewTag;
    }

    public void onDestroy() {
        destroy();
    }
}
