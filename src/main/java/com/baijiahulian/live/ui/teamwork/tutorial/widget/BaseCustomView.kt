/*
 * Wraps an inflated layout without being a View itself. The constructor inflates layoutId, tags
 * the root with viewTag, then runs initViews, and the result is exposed through view.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * 自定义View基类
 */
abstract class BaseCustomView(context: Context) {
    private lateinit var rootView: View
    protected abstract val layoutId: Int
    protected abstract fun initViews()
    private val mContext: Context = context
    protected abstract val viewTag: String
    /**
     * layoutId, viewTag and initViews run here, before any subclass property initializers. They
     * must not rely on initialized subclass fields, and fields with initializers would overwrite
     * values set here.
     */
    init {
        createView()
    }

    private fun createView() {
        rootView = LayoutInflater.from(mContext).inflate(layoutId, null, false)
        rootView.setTag(viewTag)
        initViews()
    }

    protected fun <T : View> findViewById(resId: Int): T {
        return rootView.findViewById<T>(resId)
    }

    val view: View
        get() = rootView

    protected val context: Context
        get() = mContext
}
