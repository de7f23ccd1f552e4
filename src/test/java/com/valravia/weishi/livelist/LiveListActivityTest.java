package com.valravia.weishi.livelist;

import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.valravia.weishi.App;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.server.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legacy list screen, opened after a login, shows the app's React Native UI. */
@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest {

    @Test
    public void screenRunsTheAppsReactInstance() {
        StandIn.start();
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class).setup().get();

        ReactInstanceManager manager = ((App) screen.getApplication()).getReactNativeHost().getReactInstanceManager();
        ReactRootView root = (ReactRootView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(manager, root.getReactInstanceManager());
        assertSame(screen, manager.getCurrentReactContext().getCurrentActivity());
        // the screen's downloader stays for the process; the next test builds its own
        WSVideoDownloadManager.getInstance(screen.getApplication(), 3).release();
    }
}
