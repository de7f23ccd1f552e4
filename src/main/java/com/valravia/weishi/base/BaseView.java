/*
 * Lets a view receive its presenter, typed to a BasePresenter subtype.
 */
package com.valravia.weishi.base;

public interface BaseView<T extends BasePresenter> {

    void setPresenter(T presenter);

}
