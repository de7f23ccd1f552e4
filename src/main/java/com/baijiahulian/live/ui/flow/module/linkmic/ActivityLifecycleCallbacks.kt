package com.baijiahulian.live.ui.flow.module.linkmic

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells when the app goes to the background (its last started activity stops) and comes back to
 * the foreground (an activity starts again).
 */
class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    fun interface OnAppBackgroundListener {
        fun onAppEnterBackground()
    }

    fun interface OnAppForegroundListener {
        fun onAppEnterForeground()
    }

    private var startedCount = 0
    private val backgroundListeners = ArrayList<OnAppBackgroundListener>()
    private val foregroundListeners = ArrayList<OnAppForegroundListener>()

    fun addOnAppEnterBackgroundListener(listener: OnAppBackgroundListener) {
        backgroundListeners.add(listener)
    }

    fun addOnAppEnterForegroundListener(listener: OnAppForegroundListener) {
        foregroundListeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) {
            foregroundListeners.forEach { it.onAppEnterForeground() }
        }
    }

    /**
     * The callbacks may be registered while an activity is already started, so the count can go
     * below zero; any stop that leaves no started activity counts as going to the background.
     */
    override fun onActivityStopped(activity: Activity) {
        if (--startedCount <= 0) {
            startedCount = 0
            backgroundListeners.forEach { it.onAppEnterBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
