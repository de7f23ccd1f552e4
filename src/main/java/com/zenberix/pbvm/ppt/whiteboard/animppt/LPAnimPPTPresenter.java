/*
 * Presenter for the animated-PPT web view; it holds the view, the room and a string cache. start
 * calls subscribeObservables, which is empty, and destroy disposes the room-server subscription,
 * then clears and drops the cache and the references.
 */
package com.zenberix.pbvm.ppt.whiteboard.animppt;

import com.zenberix.pbvm.PBRoom;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;

public class LPAnimPPTPresenter implements LPAnimPPTContract.Presenter {
    private Disposable subscriptionOfRoomServer;
    private LPAnimPPTContract.View view;
    private PBRoom liveRoom;
    /**
     * Thread-safe map created in the constructor and set to null by destroy.
     */
    private ConcurrentHashMap<String, String> cache = null;

    public LPAnimPPTPresenter(LPAnimPPTContract.View view, PBRoom room) {
        this.view = view;
        this.liveRoom = room;
        this.cache = new ConcurrentHashMap<>();
    }

    @Override
    public void start() {
        subscribeObservables();
    }

    @Override
    public void destroy() {
        // Disposes first, before the references it might use are cleared.
        unSubscribeObservables();
        cache.clear();
        // After this a second destroy would throw on cache.clear, so destroy must run at most
        // once.
        cache = null;
        liveRoom = null;
        view = null;
    }

    @Override
    public void onJSCallBack(String data) {

    }

    private void unSubscribeObservables() {

        LPRxUtils.dispose(subscriptionOfRoomServer);
    }

    private void subscribeObservables() {

    }


}
