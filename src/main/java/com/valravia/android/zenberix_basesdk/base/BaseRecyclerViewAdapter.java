/*
 * Generic RecyclerView adapter that keeps its items in mList, can add a trailing "no more" row and
 * toggles an empty placeholder view. Most mutators change mList, send the matching notify call,
 * then call showEmptyViewIfNeeded. That method counts rows through getItemCount, minus one when
 * isContainsHeader is true. onBindViewHolder gives each holder its item, a flag marking the last
 * data item and the shared click listener; the footer row gets null data.
 */
package com.valravia.android.zenberix_basesdk.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    public static final int VIEW_TYPE_NO_MORE_ITEM = 999; // 没有更多分页item view type 数据项
    public String noMoreText;

    /**
     * notifyDataChange can replace this with the caller's own list, after which the adapter and
     * the caller share one list.
     */
    private List<T> mList = new ArrayList<>();
    private boolean showNoMoreView; // 是否显示到底提示历史消息数据项
    private View mEmptyView; // 空数据占位View
    protected BaseViewHolder.ItemClickListener<T> mListener;

    public void setOnItemClickListener(BaseViewHolder.ItemClickListener<T> l) {
        mListener = l;
    }

    /**
     * 设置空提示布局
     *
     * @param emptyView 空布局
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public BaseRecyclerViewAdapter() {

    }

    public boolean isShowNoMoreView() {
        return showNoMoreView;
    }

    public void setShowNoMoreView(boolean showNoMoreView) {
        // Toggling changes getItemCount by one, hence the full refresh.
        this.showNoMoreView = showNoMoreView;
        notifyDataSetChanged();
    }


    public void addData(List<T> datas) {
        if (datas != null && !datas.isEmpty()) {
            mList.addAll(datas);
            notifyDataSetChanged();
        }
        showEmptyViewIfNeeded();
    }

    public void insert(List<T> datas, int index) {
        if (datas != null && !datas.isEmpty()) {
            // index must be between 0 and the list size, or the list throws
            // IndexOutOfBoundsException.
            mList.addAll(index, datas);
            notifyDataSetChanged();
        }
        showEmptyViewIfNeeded();
    }

    public void insert(T data, int index) {
        if (data != null) {
            mList.add(index, data);
            notifyItemInserted(index);
        }
        showEmptyViewIfNeeded();
    }

    public void setAllData(List<T> datas) {
        mList.clear();
        if (datas != null && !datas.isEmpty()) {
            mList.addAll(datas);
        }
        notifyDataSetChanged();
        showEmptyViewIfNeeded();
    }

    public void append(T data) {
        if (data != null) {
            mList.add(data);
            notifyItemInserted(mList.size() - 1);
        }
        showEmptyViewIfNeeded();
    }

    public void notifyItemChange(T t, int position) {
        if (position >= 0 && position < mList.size()) {
            // An out-of-range position leaves the list untouched, and the row refresh below is
            // still requested.
            mList.set(position, t);
        }

        notifyItemChanged(position);
    }


    /**
     * 更新附加参数变化后刷新
     * @param t
     */
    public void notifyItemChanged(T t) {
        if (mList == null) {
            return;
        }
        // indexOf uses equals, so the first equal item is the one refreshed; an absent item
        // returns without a refresh.
        int index = mList.indexOf(t);
        if (index < 0 || index >= mList.size()) {
            return;
        }
        notifyItemChanged(index);
    }

    public List<T> removeItem(T data) {
        if (mList != null) {
            int index = mList.indexOf(data);
            if (index < 0 || index >= mList.size()) {
                return mList;
            }
            // Removes the first element equal to data, which is the one at the index found above.
            mList.remove(data);
            notifyItemRemoved(index);
        }
        return mList;
    }

    public List<T> removeItem(T t, int position) {
        // The object wins when it is present; position is used only when t is null or absent, and
        // it must not be negative.
        if (t != null && mList.contains(t)) {
            mList.remove(t);
        } else if (position < mList.size()) {
            mList.remove(position);
        }
        notifyDataSetChanged();
        showEmptyViewIfNeeded();
        return mList;
    }

    public List<T> removeItem(int position) {
        if (position < mList.size()) {
            mList.remove(position);
        }

        notifyItemRemoved(position);
        showEmptyViewIfNeeded();
        return mList;
    }

    public void moveItem(int fromPos, int toPos) {
        if (mList == null) {
            return;
        }
        // Each swap moves the item one step, so it lands at toPos and the items in between shift
        // by one. For [A,B,C,D], moveItem(1,3) swaps 1 and 2, then 2 and 3, giving [A,C,D,B]. Both
        // positions must lie inside the list.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        notifyItemMoved(fromPos, toPos);
    }

    public void notifyDataChange(List<T> list) {
        if (list == null || list.isEmpty()) {
            clearList();
        } else {
            // The reference itself is stored, so later edits the caller makes to that list show up
            // here, and clearList will empty the caller's list too.
            mList = list;
            notifyDataSetChanged();
        }
        showEmptyViewIfNeeded();
    }

    public void notifyDataAdd(List<T> list) {
        // Null or empty input returns before showEmptyViewIfNeeded, unlike addData, which
        // refreshes the placeholder either way.
        if (list == null || list.isEmpty()) {
            return;
        } else {
            mList.addAll(list);
            notifyDataSetChanged();
            showEmptyViewIfNeeded();
        }
    }

    public void notifyDataAdd(T list) {
        if (list == null) {
            return;
        } else {
            if (mList != null) {
                mList.add(list);
                notifyDataSetChanged();
                showEmptyViewIfNeeded();
            }
        }
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
        showEmptyViewIfNeeded();
    }

    public List<T> getList() {
        return mList;
    }

    public int getLastDataPosition() {
        if (mList != null && mList.size() > 0) {
            return mList.size() - 1;
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // With the footer on and at least one item, the count is size + 1: 5 items give 6 rows,
        // and the extra row is at position 5. An empty list gets no footer, so it shows 0 rows.
        if (showNoMoreView && mList != null && mList.size() > 0) {
            if (mList != null) {
                return mList.size() + 1;
            } else {
                return 1;
            }
        } else {
            return mList == null ? 0 : mList.size();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> viewHolder, int position) {
        T data = null;
        // Positions at or past the list size, that is the footer row, get null data.
        if (position < mList.size()) {
            data = mList.get(position);
        }
        // The flag compares the position with the last data index, so with the footer on it marks
        // the final data row, not the footer.
        viewHolder.setLastItem(isLastItem(position));
        viewHolder.bind(data, position);
        // The listener is reassigned on every bind, so a new listener reaches rows as they rebind.
        viewHolder.mListener = mListener;
    }

    public T getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }


    public int getItemPosition(T item) {

        int position = -1;
        // Returns -1 for a null item or an empty list; indexOf already gives -1 for a missing
        // item.
        if (item == null || getList() == null || getList().isEmpty()) {
            return position;
        } else {
            position = getList().indexOf(item);
        }

        return (position >= 0) ? position : -1;
    }

    public int index(T data) {
        int index = -1;
        if (mList != null && !mList.isEmpty()) {
            index = mList.indexOf(data);
        }
        return index;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes after inserts, removals and moves.
        return position;
    }


    /**
     * 显示空布局
     */
    public void showEmptyViewIfNeeded() {
        if (mEmptyView == null) {
            return;
        }
        int adapterCount = getItemCount();
        // A subclass that shows a header overrides isContainsHeader so the header alone does not
        // hide the placeholder: a count of 1 with a header becomes 0, and the placeholder shows.
        // The footer has no effect here, because it is only counted when data exists.
        adapterCount = isContainsHeader() ? adapterCount - 1 : adapterCount;
        int visibility = adapterCount > 0 ? View.GONE : View.VISIBLE;
        mEmptyView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mEmptyView, visibility);
    }

    private boolean isLastItem(int position) {
        if (mList == null) {
            return false;
        }
        return position == mList.size() - 1;
    }

    /****
     * 是否包含头部
     */
    public boolean isContainsHeader() {
        return false;
    }



}
