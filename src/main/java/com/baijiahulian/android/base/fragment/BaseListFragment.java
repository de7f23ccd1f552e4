/*
 * Base for fragments that show a pull-to-refresh RecyclerView inside the progress layout. After
 * the view is inflated, onCreateCompleted wires the views. Refresh and load-more gestures are
 * forwarded to abstract hooks. Subclasses call stopRefreshing or stopLoadMore when their data
 * arrives.
 */
package com.baijiahulian.android.base.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.baijiahulian.android.base.R;
import com.baijiahulian.android.base.view.materialrefresh.MaterialRefreshLayout;
import com.baijiahulian.android.base.view.materialrefresh.MaterialRefreshListener;

public abstract class BaseListFragment extends BaseProgressFragment implements MaterialRefreshListener {

    protected MaterialRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void onCreateCompleted(View contentView, Bundle savedInstanceState) {
        mRefreshLayout = (MaterialRefreshLayout) contentView.findViewById(R.id.base_list_refresh_layout);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.base_list_recycler_view);
        // The subclass supplies the layout manager. It must not return null, because the list
        // cannot lay out items without one.
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRefreshLayout.setMaterialRefreshListener(this);
    }

    @Override
    public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
        onRefresh();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
        onLoadMore();
    }

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract void onRefresh();

    protected abstract void onLoadMore();

    /**
     * Must be called after a refresh completes, or the refresh indicator keeps showing.
     */
    protected void stopRefreshing() {
        mRefreshLayout.finishRefresh();
    }

    protected void stopLoadMore() {
        mRefreshLayout.finishRefreshLoadMore();
    }
}
