/*
 * Inflates the subclass layout into this FrameLayout and calls initViews in both constructors, so
 * these hooks run before any subclass property initializers. Assigning liveRoom stores the value
 * and then calls onLiveRoomInit, on every assignment, including null.
 */
package com.baijiahulian.live.ui.teamwork.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.zenberix.livecore.context.LiveRoom

/**
 * 可配置LiveRoom的自定义View
 */
abstract class BaseView : FrameLayout {
    //获取liveRoom，必须在onLiveRoomInit()的方法体内
    var liveRoom: LiveRoom? = null
        get() {
            return field
        }
        set(value) {
            field = value
            // Runs after the field is stored, so onLiveRoomInit can already read liveRoom.
            onLiveRoomInit()
        }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        initViews()
    }

    abstract fun getLayoutId():Int

    //初始化各种View控件
    abstract fun initViews()

    //初始化liveRoom后，所要进行的操作
    abstract fun onLiveRoomInit()

    //释放操作
    abstract fun release()
}
