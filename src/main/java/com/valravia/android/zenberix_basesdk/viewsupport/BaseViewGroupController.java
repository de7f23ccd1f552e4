/*
 * Keeps a ViewGroup's children in step with data items, tagging each child with a string key from
 * getViewTag so it can later be found, rebound or removed. Adding pops a recycled view from a
 * small linked-list pool, or passes null when the pool is empty, into the subclass's bindView,
 * then tags and attaches the result. Removal detaches a child and pushes it onto the pool, which
 * holds at most ten views and is guarded by a lock.
 */
package com.valravia.android.zenberix_basesdk.viewsupport;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.android.zenberix_basesdk.R;

import java.util.List;

/**
 * 动态管理布局View，复用、管理
 * @param <T> viewgroup中view相应数据的类型
 */
public abstract class BaseViewGroupController<T> {
    private ViewGroup mView;
    /**
     * Lock guarding the pool head and its counter in obtainCacheView and recycleView.
     */
    private final Object sPoolSync = new Object();

    /**
     * Head of a singly linked stack of detached views, so the view recycled last is reused first.
     */
    private ViewCache mViewPools;
    private int mCacheCount;

    /**
     * Resource id under which each child's string key is stored with setTag.
     */
    private static final int KEY_VIEW_TAG = R.id.item_tag_key_id;
    private static final int MAX_CACHE = 10;

    public BaseViewGroupController(ViewGroup view) {
        mView = view;
    }

    /**
     * 获取每个view对应的tag
     */
    protected abstract String getViewTag(T data);

    /**
     * view赋值
     */
    protected abstract View bindView(View view, ViewGroup parent, T data);

    /**
     * 更新整个view
     */
    public abstract void updateAllViews(List<T> model);

    /**
     * 添加子view
     */
    public void addView(T data) {
        if (data == null) {
            return;
        }

        // bindView receives null when the pool is empty, so subclasses must create a view in that
        // case; the view it returns, not the cached one, is tagged and added.
        View view = bindView(obtainCacheView(), mView, data);
        setViewTag(getViewTag(data), view);
        mView.addView(view);
    }

    /**
     * 添加子view列表
     */
    public void addView(List<T> dataList) {
        if (dataList != null && dataList.size() > 0) {
            for (T data:dataList) {
                View view = bindView(obtainCacheView(), mView, data);
                setViewTag(getViewTag(data), view);
                mView.addView(view);
            }
        }
    }

    /**
     * 获取缓存view，没有缓存时返回null
     */
    private View obtainCacheView() {
        // Pops the head node and unlinks it, e.g. with pool A then B, A's view is returned and B
        // becomes the head.
        View cacheView = null;
        synchronized (sPoolSync) {
            if (mViewPools != null) {
                ViewCache cache = mViewPools;
                cacheView = cache.cacheView;
                mViewPools = cache.next;
                cache.next = null;
                mCacheCount--;
            }
        }
        return cacheView;
    }

    /**
     * 删除view
     */
    public void removeView(T data) {
        if (data == null) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View view = mView.getChildAt(i);
            // Children with no key or a different key are skipped; only the first match is
            // removed, so duplicate keys need one call each.
            if (view != null && !TextUtils.isEmpty((String)view.getTag(KEY_VIEW_TAG))
                    && view.getTag(KEY_VIEW_TAG).equals(getViewTag(data))) {
                mView.removeView(view);
                recycleView(view);
                break;
            }
        }

    }

    /**
     * 删除view列表
     */
    public void removeViews(List<T> dataList) {
        if (dataList != null && dataList.size() > 0) {
            for (T data:dataList) {
                removeView(data);
            }
        }
    }

    /**
     * 删除所有子view
     */
    public void removeAllChildViews() {
        int count = getChildCount();

        if (count <= 0) {
            return;
        }
        // Walking from the end keeps the indices of children not yet visited valid as each removal
        // shifts later ones.
        for (int i=count-1; i>=0; i--) {
            View view = mView.getChildAt(i);
            mView.removeView(view);
            recycleView(view);
        }
    }


    private void recycleView(View view) {
        synchronized (sPoolSync) {
            // Once ten views are cached, further ones are not kept; e.g. with nine cached one more
            // is pushed, and the next is dropped.
            if (mCacheCount < MAX_CACHE) {
                ViewCache newCache = new ViewCache(view);
                if (mViewPools == null) {
                    mViewPools = newCache;
                } else {
                    newCache.next = mViewPools;
                    mViewPools = newCache;
                }
                mCacheCount += 1;
            }
        }
    }
    /**
     * 更新某个view的状态
     */
    public void updateViewView(T data) {
        if (getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View view = mView.getChildAt(i);
            // Unlike removeView, the loop does not stop at a match, so every child sharing the key
            // is rebound.
            if (view != null && !TextUtils.isEmpty((String) view.getTag(KEY_VIEW_TAG))
                    && view.getTag(KEY_VIEW_TAG).equals(getViewTag(data))) {
                bindView(view, mView, data);
            }
        }
    }

    /**
     * 删除第i个view
     */
    public void removeView(int childIndex) {
        if (childIndex < mView.getChildCount()) {
            View view = mView.getChildAt(childIndex);
            mView.removeView(view);
            recycleView(view);
        }
    }

    /**
     * 更新第i个view
     */
    public void updateView(int childIndex, T data) {
        // The child is rebound in place and its key tag is not changed, so data with a different
        // key leaves the old key on the view.
        if (childIndex < getChildCount()) {
            View view = mView.getChildAt(childIndex);
            if (view != null) {
                bindView(view, mView, data);
            }
        }
    }

    /**
     * 存储Tag
     */
    private void setViewTag(String viewTag, View view) {
        view.setTag(KEY_VIEW_TAG, viewTag);

    }

    /**
     * 获取子view数量
     */
    private int getChildCount() {
        return mView == null?0:mView.getChildCount();
    }

    /**
     * Drops the parent and the pooled views; afterwards getChildCount returns zero, so key lookups
     * and updates do nothing.
     */
    public void recycle() {
        mView = null;
        mViewPools = null;
    }

    private static class ViewCache {
        ViewCache next;
        View cacheView;

        ViewCache(View cacheView) {
            this.cacheView = cacheView;
        }
    }
}
