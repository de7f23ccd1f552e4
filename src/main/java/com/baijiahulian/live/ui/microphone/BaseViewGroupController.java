/*
 * Manages the children of one ViewGroup as a list of items of type T, and reuses removed children
 * from a small pool. Adding an item takes a pooled view if there is one, lets the subclass fill it
 * through bindView, tags it with the string from getViewTag and appends it. Removal and update
 * find children by comparing that tag. Removed views go onto a linked stack capped at MAX_CACHE
 * and guarded by sPoolSync. When isRankView or isRankImage is set, the list overload of addView
 * packs items into horizontal LinearLayout rows held in quickReplyItem, and closes the last row
 * with a final isEnd call.
 */
package com.baijiahulian.live.ui.microphone;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;

import java.util.List;

/**
 * des 抽象ViewGroup子view管理器类，带子view复用缓存
 */
public abstract class BaseViewGroupController<T> {

    /**
     * Lock for the pool fields mViewPools and mCacheCount, taken by both obtainCacheView and
     * recycleView.
     */
    private final Object sPoolSync = new Object();
    /**
     * Head of a singly linked stack of reusable views, so the most recently recycled view is
     * handed out first.
     */
    private ViewCache mViewPools;
    private int mCacheCount;

    /**
     * Pool cap: once ten views are held, further recycled views are not kept.
     */
    private static final int MAX_CACHE = 10;
    /**
     * Resource id under which each child's item tag string is stored, which leaves the plain
     * setTag slot free for subclasses such as MicVoicesOnlineViewController to hold their view
     * holders.
     */
    private static final int KEY_VIEW_TAG = R.id.item_tag_key_id;

    private ViewGroup mView;
    protected Context context;
    /**
     * Fixed per-item allowance added to the estimated text width when rankView packs rows.
     */
    private final int baseWidth = 36;
    /**
     * Estimated width already used in the open rankView row, reset to 0 whenever a row is closed.
     */
    private int currentWidth;
    /**
     * The row currently being filled by rankView or rankImage, or null when no row is open.
     */
    private LinearLayout quickReplyItem;
    protected boolean isRankView;
    protected boolean isRankImage;

    public BaseViewGroupController(ViewGroup mView) {
        this.mView = mView;
    }

    //添加单独条目
    public void addView(T obj) {
        if (obj == null) {
            return;
        }
        // The cache may be null, and bindView must then inflate a new view. Single adds always
        // append directly and ignore both rank modes.
        View cache = obtainCacheView();
        View itemView = bindView(cache, mView, obj);
        setViewTag(getViewTag(obj), itemView);
        mView.addView(itemView);
    }

    //新增一组条目Items
    public void addView(List<T> listObj) {
        if (listObj == null || listObj.size() <= 0) {
            return;
        }

        for (T object : listObj) {
            View cache = obtainCacheView();
            View itemView = bindView(cache, mView, object);
            setViewTag(getViewTag(object), itemView);
            // In the rank modes the item goes into a row instead of the parent, and rankView wins
            // if both flags are set.
            if (isRankView) {
                rankView(object, itemView, false);
            } else if (isRankImage) {
                rankImage(itemView, false);
            } else {
                mView.addView(itemView);
            }
        }
        // Flushes the last, partly filled row, because without this call its items would never be
        // attached.
        if (isRankView) {
            rankView(null, null, true);
        }

        if (isRankImage) {
            rankImage(null, true);
        }
    }

    /**
     * Packs views three per row. A fourth view closes the current row, attaches it, and recurses
     * to start a new row with itself. For example, seven views give rows of 3, 3 and 1, and the
     * last row is attached by the isEnd call.
     */
    protected void rankImage(View view, boolean isEnd) {

        if (isEnd) {
            if (quickReplyItem != null) {
                mView.addView(quickReplyItem);
            }
            quickReplyItem = null;
            return;
        }

        if (quickReplyItem == null) {
            quickReplyItem = new LinearLayout(mView.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            quickReplyItem.setLayoutParams(layoutParams);
            quickReplyItem.setOrientation(LinearLayout.HORIZONTAL);
        }

        if (quickReplyItem.getChildCount() < 3) {
            quickReplyItem.addView(view);
        } else {
            mView.addView(quickReplyItem);
            quickReplyItem = null;
            rankImage(view, false);
        }
    }

    /**
     * Packs text items into rows by an estimated width of 36 plus 13 per character of toString(),
     * and wraps when a row would pass 155. For example, "ab" (62) and "abcd" (88) fit together at
     * 150. A following "a" (49) would reach 199, so the row is attached and "a" starts a new row.
     */
    protected void rankView(T object, View itemView, boolean isEnd) {

        if (isEnd) {
            if (quickReplyItem != null) {
                mView.addView(quickReplyItem);
            }
            quickReplyItem = null;
            currentWidth = 0;
            return;
        }

        // A null item is skipped in non-end calls, since its length cannot be measured.
        if (object == null) return;
        int length = object.toString().length();

        if (quickReplyItem == null) {
            quickReplyItem = new LinearLayout(mView.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rankView rows get an 8dp right margin, converted to pixels with the protected
            // context field.
            layoutParams.rightMargin = DisplayUtils.dip2px(context, 8.0f);
            quickReplyItem.setLayoutParams(layoutParams);
            quickReplyItem.setOrientation(LinearLayout.HORIZONTAL);
        }

        if (quickReplyItem.getChildCount() == 0) {
            quickReplyItem.addView(itemView);
            //直接占用整行的情况
            if (object.toString().length() > 7) {
                mView.addView(quickReplyItem);
                quickReplyItem = null;
                currentWidth = 0;
            } else {
                currentWidth += baseWidth + length * 13;
            }
        } else {
            // 估算宽度：每字约13，另加固定边距；一行超过155则换行
            int textViewWidth = baseWidth + length * 13;
            if (currentWidth + textViewWidth > 155) {
                mView.addView(quickReplyItem);
                quickReplyItem = null;
                currentWidth = 0;
                // The recursion runs with an empty row, so the item takes the first-item branch of
                // a fresh row.
                rankView(object, itemView, false);
            } else {
                quickReplyItem.addView(itemView);
                currentWidth += textViewWidth;
            }
        }

    }


    /*
     * 从缓存池摘取一个可利用的view进行复用。
     */
    private View obtainCacheView() {
        // Pops the head of the pool stack, and returns null when the pool is empty.
        View result = null;
        synchronized (sPoolSync) {
            if (mViewPools != null) {
                ViewCache cache = mViewPools;
                result = cache.cacheView;
                mViewPools = cache.next;
                // Unlinks the taken node so that it no longer references the rest of the chain.
                cache.next = null;
                mCacheCount--;
            }
        }
        return result;
    }

    /*
     * 移除指定view的一个子view
     */
    public void removeView(T object) {
        if (object == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = mView.getChildAt(i);
            // Children without an item tag, such as the row layouts added in the rank modes, are
            // skipped. The String cast relies on setViewTag being the only writer of this key.
            if (itemView == null || TextUtils.isEmpty((String) itemView.getTag(KEY_VIEW_TAG))) {
                continue;
            }
            // Only the first child with a matching tag is removed and pooled, because the loop
            // breaks.
            if (itemView.getTag(KEY_VIEW_TAG).equals(getViewTag(object))) {
                mView.removeView(itemView);
                recycleView(itemView);
                break;
            }
        }
    }

    public void removeViews(List<T> listObj) {
        if (listObj == null || listObj.size() <= 0) {
            return;
        }
        for (T object : listObj) {
            removeView(object);
        }
    }

    /*
     * 移除全部的子view
     */
    public void removeAllChildViews() {
        int childCount = getChildCount();
        // 从后往前逐个移除并回收
        if (childCount > 0) {
            // Walking from the end means each removal never shifts a child that has not been
            // visited yet.
            for (int i = childCount - 1; i >= 0; i--) {
                View remove = mView.getChildAt(i);
                mView.removeView(remove);
                recycleView(remove);
            }
        }
    }

    public abstract void updateAllViews(List<T> listObj);

    private void recycleView(View viewCache) {
        synchronized (sPoolSync) {
            // When the pool is full, the detached view is simply not kept.
            if (mCacheCount < MAX_CACHE) {
                ViewCache newRecycledView = new ViewCache(viewCache);
                if (mViewPools == null) {
                    mViewPools = newRecycledView;
                } else {
                    // Pushes onto the head, so the stack is last in, first out.
                    newRecycledView.next = mViewPools;
                    mViewPools = newRecycledView;
                }
                mCacheCount++;
            }
        }
    }

    /*
     * 需要实现的回调方法
     */
    protected abstract View bindView(View cache, ViewGroup parent, T object);

    protected abstract String getViewTag(T object);

    /*
     * 将xx对于的view数据进行更新
     */
    public void updateViewView(T object) {
        if (getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = mView.getChildAt(i);
            if (itemView == null || TextUtils.isEmpty((String) itemView.getTag(KEY_VIEW_TAG))) {
                continue;
            }
            // Unlike removeView, every child with a matching tag is rebound in place. The tag is
            // not rewritten, so the object must yield the same tag as before.
            if (itemView.getTag(KEY_VIEW_TAG).equals(getViewTag(object))) {
                bindView(itemView, mView, object);
            }
        }
    }

    /*
     * 移除指定位置的view
     */
    public void removeView(int index) {
        // Indices at or past the child count are ignored.
        if (index < mView.getChildCount()) {
            View itemView = mView.getChildAt(index);
            mView.removeView(itemView);
            recycleView(itemView);
        }
    }

    public void updateView(int index, T object) {
        // Rebinds the view at this position in place, without changing its tag.
        if (index < getChildCount()) {
            View itemView = mView.getChildAt(index);
            if (itemView != null) {
                bindView(itemView, mView, object);
            }
        }
    }

    /*
     * 缓存对象
     */
    private static class ViewCache {
        View cacheView;
        ViewCache next;

        ViewCache(View view) {
            cacheView = view;
        }
    }

    private void setViewTag(String sourceId, View view) {
        view.setTag(KEY_VIEW_TAG, sourceId);
    }

    /**
     * Drops the parent and the pool. Afterwards getChildCount reports 0, so removeView(T),
     * removeAllChildViews, updateViewView and updateView do nothing.
     */
    public void recycle() {
        mView = null;
        mViewPools = null;
    }

    /**
     * Null-safe child count used by the lookup loops, which returns 0 once recycle has run.
     */
    private int getChildCount() {
        if (mView == null) {
            return 0;
        }
        return mView.getChildCount();
    }

    /**
     * Takes effect on the next list add, and single-item addView ignores it.
     */
    public void setIsRankView(boolean isRankView) {
        this.isRankView = isRankView;
    }

    public void setIsRankImage(boolean isRankImage) {
        this.isRankImage = isRankImage;
    }
}
