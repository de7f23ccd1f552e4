/*
 * Base RecyclerView holder that remembers its bound item and reports clicks on the whole row. The
 * constructor stores the holder as the item view's tag, so as(view) can recover it. It also
 * installs one click listener that reads mListener at click time; the adapter sets that listener
 * and the last-item flag on each bind. The setText helpers find views under the item view and
 * return the holder for chaining.
 */
package com.valravia.android.zenberix_basesdk.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;

@SuppressWarnings("unchecked")
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private final View mItemView;
    private T mData;
    protected ItemClickListener<T> mListener;
    private int position;
    private boolean isLastItem;

    /**
     * View 的 Tag类型为 ViewHolder
     *
     * @param <T> ViewHolder
     * @param v   ItemView
     * @return View 的 Tag，类型为ViewHolder
     */
    public static <T extends BaseViewHolder<?>> T as(final View v) {
        // Unchecked cast: an untagged view gives null, and a holder of the wrong type throws
        // ClassCastException at the call site.
        return (T) v.getTag();
    }

    protected BaseViewHolder(final View itemView) {
        super(itemView);
        mItemView = itemView;
        mItemView.setTag(this);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VdsAgent.onClick(this,v);
                if (mListener != null) {
                    // The key is the item view's own id, not a child's, and the data is whatever
                    // bind last stored.
                    mListener.onItemClick(getData(), mItemView.getId(), BaseViewHolder.this);
                }
            }
        });
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    /**
     * Package-private, so only classes in this package, such as the adapter, can set it.
     */
    void setLastItem(final boolean lastItem) {
        isLastItem = lastItem;
    }

    public Context getContext() {
        return mItemView.getContext();
    }


    /**
     * Stores the data for getData and the click callback; an override that skips super.bind leaves
     * them on the earlier item. The position argument is not stored.
     */
    public void bind(final T data, final int position) {
        this.mData = data;
    }

    public T getData() {
        return this.mData;
    }


    public BaseViewHolder<T> setText(final int viewId, final CharSequence text) {
        // The generic findViewById infers TextView here: a missing id leaves the text unchanged,
        // and a view of another type throws ClassCastException.
        TextView tv = (TextView) findViewById(viewId);
        if (tv != null) {
            tv.setText(text);
        }
        return this;
    }

    /**
     * strId is a string resource id, and TextView.setText throws Resources.NotFoundException for
     * an unknown one.
     */
    public BaseViewHolder<T> setText(final int viewId, final int strId) {
        TextView tv = (TextView) findViewById(viewId);
        if (tv != null) {
            tv.setText(strId);
        }
        return this;
    }

    protected View getConvertView() {
        return mItemView;
    }

    /**
     * 通过 viewId 获取 View
     *
     * @param <T> View
     * @param id  viewId
     * @return View
     */
    public <T extends View> T findViewById(final int id) {
        return getConvertView().findViewById(id);
    }

    /**
     * item 点击回调
     *
     * @param <T> Item数据类型
     */
    public interface ItemClickListener<T> {
        void onItemClick(final T data, final int key, final BaseViewHolder<T> viewHolder);
    }
}
