/*
 * Uses ServiceLoader to check that the registered LPSaveInstanceListener providers include one
 * that is both a LiveRoomCallback and an LPBusinessListener, and one that is both a
 * FlowRoomCallback and a FlowBusinessListener.
 */
package com.baijiahulian.live.ui;

import com.valravia.weishi.room.live.FlowRoomCallback;
import com.valravia.weishi.room.live.LiveRoomCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import static org.junit.Assert.assertTrue;

/**
 * The room activities find the app's room callbacks through ServiceLoader, as the standard rooms
 * (LPBusinessListener) and the flow room (FlowBusinessListener) load them.
 */
public class LPSaveInstanceListenerRegistrationTest {

    @Test
    public void serviceLoaderFindsTheAppsRoomCallbacks() {
        List<LiveSDKWithUI.LPSaveInstanceListener> loaded = new ArrayList<>();
        // ServiceLoader instantiates each provider class listed under META-INF/services for this
        // interface. If none is found, the list stays empty and both assertions fail.
        for (LiveSDKWithUI.LPSaveInstanceListener listener : ServiceLoader.load(LiveSDKWithUI.LPSaveInstanceListener.class)) {
            loaded.add(listener);
        }
        boolean business = false;
        boolean flow = false;
        for (LiveSDKWithUI.LPSaveInstanceListener listener : loaded) {
            business |= listener instanceof LiveRoomCallback && listener instanceof LiveSDKWithUI.LPBusinessListener;
            flow |= listener instanceof FlowRoomCallback && listener instanceof LiveSDKWithUI.FlowBusinessListener;
        }
        assertTrue(business);
        assertTrue(flow);
    }
}
