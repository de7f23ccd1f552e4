/*
 * Abstract FrameLayout base that inflates the layout id given by a subclass into itself and then
 * calls initViews, in both constructors. Assigning liveRoom then calls onLiveRoomInit. Because
 * this runs in the superclass constructor, subclass property initializers have not yet run when
 * getLayoutId and initViews are called.
 */
package com.baijiahulian.live.ui.study.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.zenberix.livecore.context.LiveRoom

abstract class BaseView : FrameLayout {
    var liveRoom: LiveRoom? = null
        set(value) {
            field = value
            onLiveRoomInit()
        }
    var router: LiveRoomRouterListener? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(getLayoutId(), this)
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(this.context).inflate(getLayoutId(), this)
        initViews()
    }

    abstract fun getLayoutId(): Int
    abstract fun initViews()

    abstract fun onLiveRoomInit()
}
