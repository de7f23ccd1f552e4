package com.dralania.liveback.ui.presenter;

import com.dralania.liveback.ui.base.BasePresenter;

/**
 * A presenter of the liveback screen's data or controls.
 */
public interface PBBasePresenter extends BasePresenter {
}
