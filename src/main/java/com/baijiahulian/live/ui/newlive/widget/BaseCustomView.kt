/*
 * Inflates the layout a subclass names, tags its root with the subclass's tag, then has the
 * subclass bind its child views; the root is exposed as view.
 */
package com.baijiahulian.live.ui.newlive.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

abstract class BaseCustomView(context: Context) {
  private val mContext: Context = context
  private lateinit var rootView: View

  /**
   * This runs inside the base constructor, so overrides must not rely on subclass properties that
   * have initializers, because those are not set yet.
   */
  init {
    createView()
  }

  private fun createView() {
    rootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null, false)
    rootView.tag = getViewTag()
    initViews()
  }

  protected abstract fun initViews()


  protected abstract fun getLayoutId():Int
  protected abstract fun getViewTag():String

  protected fun <T: View> findViewById(id:Int): T = rootView.findViewById(id)

  val view: View get() = rootView

  protected val context: Context get() = mContext
}
