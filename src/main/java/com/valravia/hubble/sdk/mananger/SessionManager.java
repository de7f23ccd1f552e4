/*
 * Counts started activities to tell foreground from background. The count going from 0 to 1
 * notifies every foreground listener, and dropping back to 0 notifies every background listener.
 * The first getInstance call registers for lifecycle callbacks, so it has to run before any
 * activity starts for the count to be right. The last started or resumed activity is held weakly
 * for getCurrentActivity and cleared when that activity is destroyed.
 */
package com.valravia.hubble.sdk.mananger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: tells its listeners when the first activity starts (foreground)
 * and when the last one stops (background), and knows the activity resumed last.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

    public interface OnAppEnterForegroundListener {
        void onAppEnterForeground();
    }

    public interface OnAppEnterBackgroundListener {
        void onAppEnterBackground();
    }

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile SessionManager sInstance;

    /**
     * Copy-on-write lists allow listeners to be added while a notification loop is running,
     * without ConcurrentModificationException; each loop sees the list as it was when the loop
     * began.
     */
    private final List<OnAppEnterForegroundListener> mForegroundListeners = new CopyOnWriteArrayList<>();
    private final List<OnAppEnterBackgroundListener> mBackgroundListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> mCurrentActivity;
    /**
     * Number of activities between onActivityStarted and onActivityStopped.
     */
    private int mStartedCount;

    private SessionManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Only the first call's application is used; once the instance exists, the argument is
     * ignored.
     */
    public static SessionManager getInstance(Application application) {
        if (sInstance == null) {
            synchronized (SessionManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionManager(application);
                }
            }
        }
        return sInstance;
    }

    public void addOnAppEnterForegroundListener(OnAppEnterForegroundListener listener) {
        // Null and duplicate listeners are dropped, so a listener added twice is still called only
        // once per transition.
        if (listener != null && !mForegroundListeners.contains(listener)) {
            mForegroundListeners.add(listener);
        }
    }

    public void addOnAppEnterBackgroundListener(OnAppEnterBackgroundListener listener) {
        if (listener != null && !mBackgroundListeners.contains(listener)) {
            mBackgroundListeners.add(listener);
        }
    }

    public Activity getCurrentActivity() {
        // Null before any activity starts, and after the activity is destroyed or
        // garbage-collected.
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set here as well as in onActivityResumed, so an activity that has started but is not yet
        // resumed already counts as current.
        mCurrentActivity = new WeakReference<>(activity);
        mStartedCount++;
        // Only the step from 0 to 1 notifies listeners. Starting a second activity while one is
        // visible takes the count from 1 to 2 and notifies nobody.
        if (mStartedCount == 1) {
            for (OnAppEnterForegroundListener listener : mForegroundListeners) {
                listener.onAppEnterForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        // Example: opening B from A starts B (count 2) before A stops (count 1), so moving between
        // screens is not reported as background. Only the stop that brings the count to 0 notifies
        // listeners.
        if (mStartedCount == 0) {
            for (OnAppEnterBackgroundListener listener : mBackgroundListeners) {
                listener.onAppEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current one; destroying an older activity
        // in the back stack leaves the current activity unchanged.
        if (getCurrentActivity() == activity) {
            mCurrentActivity = null;
        }
    }
}
