/*
 * Lets a view be handed its presenter, whose type T fixes.
 */
package com.valravia.android.zenberix_basesdk.mvp;

public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
