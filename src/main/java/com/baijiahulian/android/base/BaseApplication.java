/*
 * Decides at start whether the code runs in the app's main process or in another of its processes,
 * and calls the matching abstract hook. It also keeps the most recently resumed BaseActivity in a
 * SubscribeObject. The lifecycle callbacks write that value, and getCurrentActivity and
 * subscribeTopActivityChanged read it.
 */
package com.baijiahulian.android.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import com.baijiahulian.android.base.activity.BaseActivity;
import com.baijiahulian.android.base.utils.SubscribeObject;

import rx.Observable;

/**
 * Splits the start into the main process and the other processes, and keeps the BaseActivity
 * that is in front.
 */
public abstract class BaseApplication extends Application {

    /**
     * Holds the last resumed BaseActivity, or null once that activity is destroyed; activities of
     * other classes never change it.
     */
    private SubscribeObject<BaseActivity> mTopActivity = new SubscribeObject<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the branch, so the front activity is tracked in every process, not
        // only the main one.
        registerActivityLifecycleCallbacks(new TopActivityCallbacks());
        if (getPackageName().equals(getCurrentProcessName())) {
            onCreateWithMainProcess();
        } else {
            onCreateWithOtherProcess();
        }
    }

    public abstract void onCreateWithMainProcess();

    protected abstract void onCreateWithOtherProcess();

    public BaseActivity getCurrentActivity() {
        return mTopActivity.getParameter();
    }

    public Observable<BaseActivity> subscribeTopActivityChanged() {
        return mTopActivity.newObservableOfParameterChanged();
    }

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Falling back to the package name makes onCreate take the main-process path when no
        // running process matches this pid.
        return getPackageName();
    }

    private class TopActivityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof BaseActivity) {
                mTopActivity.setParameter((BaseActivity) activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed activity is the stored one, so closing an activity
            // behind the front one keeps the value; pausing or stopping never clears it.
            if (activity == mTopActivity.getParameter()) {
                mTopActivity.setParameter(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
