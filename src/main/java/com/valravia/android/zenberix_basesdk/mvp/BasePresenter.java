package com.valravia.android.zenberix_basesdk.mvp;

/**
 * A presenter gets its router before it is used, subscribes while its view is shown, unsubscribes
 * when the view goes away and is destroyed when the view's lifecycle ends.
 */
public interface BasePresenter {
    void setRouter(BaseRouter router);

    void subscribe();

    void unSubscribe();

    void destroy();
}
