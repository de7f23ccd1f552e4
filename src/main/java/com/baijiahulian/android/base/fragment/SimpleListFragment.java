/*
 * Connects a BaseListFragment to a SimpleListPresenter: the fragment turns refresh, load-more and
 * reload gestures into presenter calls. The presenter is obtained once the list views exist. It is
 * destroyed when the view is torn down.
 */
package com.baijiahulian.android.base.fragment;

import android.os.Bundle;
import android.view.View;

import com.baijiahulian.android.base.presenter.SimpleListPresenter;

public abstract class SimpleListFragment<Model> extends BaseListFragment implements SimpleListPresenter.ListPresenterListener<Model> {

    protected SimpleListPresenter<Model> mListPresenter;

    protected abstract SimpleListPresenter<Model> getPresenter();

    @Override
    protected void onCreateCompleted(View contentView, Bundle savedInstanceState) {
        // super runs first, so the RecyclerView and refresh listener are set before the presenter
        // can report results.
        super.onCreateCompleted(contentView, savedInstanceState);
        mListPresenter = getPresenter();
        mListPresenter.setListener(this);
    }

    @Override
    protected void onReload() {
        // The loading state is shown before the request, so the error screen is replaced while the
        // list refreshes.
        showLoading();
        mListPresenter.refreshList();
    }

    @Override
    protected void onRefresh() {
        mListPresenter.refreshList();
    }

    @Override
    protected void onLoadMore() {
        mListPresenter.loadMoreList();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed before super, while the fragment's views still exist.
        mListPresenter.destroy();
        super.onDestroyView();
    }
}
