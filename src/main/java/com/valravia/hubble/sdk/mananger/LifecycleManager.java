/*
 * Tracks whether any Activity of the app is visible by counting onActivityStarted and
 * onActivityStopped calls. Registered listeners get state 8 when the count goes from 0 to 1 and
 * state 9 when it goes from 1 to 0. init must register this object with the Application, since
 * counting happens only through these callbacks. The other lifecycle callbacks do nothing.
 */
package com.valravia.hubble.sdk.mananger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valravia.hubble.sdk.listener.IAppStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * A plain ArrayList with no locking. A listener added twice is notified twice, and null
     * entries are skipped when notifying.
     */
    private final List<IAppStateChangeListener> mAppStateChangeListener = new ArrayList<>();
    /**
     * Counts activities that are started and not yet stopped. For example, starting A gives 1 and
     * a foreground notice, starting B gives 2, and then stopping A gives 1, so nothing is sent
     * because the app is still visible.
     */
    private int mCount;
    private static final int CHANGE_BACKGROUND_COUNT = 0;
    private static final int CHANGE_FOREGROUND_COUNT = 1;

    private static class Holder {
        private static final LifecycleManager INSTANCE = new LifecycleManager();
    }

    public static LifecycleManager getInstance() {
        return Holder.INSTANCE;
    }

    private LifecycleManager() {
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerAppStateChangeListener(IAppStateChangeListener appStateChangeListener) {
        this.mAppStateChangeListener.add(appStateChangeListener);
    }

    public void unRegisterAppStateChangeListener(IAppStateChangeListener appStateChangeListener) {
        this.mAppStateChangeListener.remove(appStateChangeListener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step to exactly 1 notifies, so each return to the foreground is reported once
        // rather than once per Activity.
        mCount++;
        if (mCount == CHANGE_FOREGROUND_COUNT) {
            notifyAppOnForeground();
        }
    }

    private void notifyAppOnForeground() {
        for (IAppStateChangeListener appStateChangeListener : mAppStateChangeListener) {
            if (null != appStateChangeListener) {
                appStateChangeListener.onStateChanged(8);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A count of 0 means the last started Activity has stopped, so the app is treated as being
        // in the background.
        mCount--;
        if (mCount == CHANGE_BACKGROUND_COUNT) {
            notifyAppOnBackground();
        }

    }

    private void notifyAppOnBackground() {
        for (IAppStateChangeListener appStateChangeListener : mAppStateChangeListener) {
            if (null != appStateChangeListener) {
                appStateChangeListener.onStateChanged(9);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
