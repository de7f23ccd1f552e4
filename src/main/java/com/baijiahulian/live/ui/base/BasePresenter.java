package com.baijiahulian.live.ui.base;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;

/**
 * Presenter of a live room view that gets the room's router directly.
 */
public interface BasePresenter {
    void setRouter(LiveRoomRouterListener liveRoomRouterListener);

    void subscribe();

    void unSubscribe();

    void destroy();
}
