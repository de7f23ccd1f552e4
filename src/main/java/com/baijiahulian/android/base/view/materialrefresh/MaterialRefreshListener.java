package com.baijiahulian.android.base.view.materialrefresh;

public interface MaterialRefreshListener {

    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * Called once a refresh or a load-more has been finished.
     */
    void onFinish();

    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
