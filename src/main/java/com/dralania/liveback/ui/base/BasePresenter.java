package com.dralania.liveback.ui.base;

import com.dralania.liveback.ui.activity.PBRoomRouterListener;

/**
 * A presenter of the liveback screen: it reaches the screen through its router and is destroyed
 * with it.
 */
public interface BasePresenter {
    void setRouter(PBRoomRouterListener routerListener);

    void destroy();
}
