/*
 * Draws a user watermark as the view's background. It is built once in init from the companion
 * values ClassRoomExtra.parse last stored, so parse must run before this view is created or the
 * defaults are shown. update can be called later to redraw it with other values.
 */
package com.baijiahulian.live.ui.flow.business.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.baijiahulian.live.ui.flow.business.ClassRoomExtra
import com.baijiahulian.live.ui.viewsupport.WaterMarkDrawable

/**
 * 用户水印
 */
@SuppressLint("ViewConstructor")
open class LiveWaterMarkView(val mContext: Context, attrs: AttributeSet?) :
        View(mContext, attrs) {

    init {
        val currentPid = ClassRoomExtra.userNumber
        val msg = ClassRoomExtra.horseRaceMsg
        // Null values fall back to an empty message and "anonymous".
        update(msg ?: "", currentPid?: "anonymous")
    }

    fun update(
            horseRaceMsg: String,
            userNumber:String
    ) {
        // Any exception while building the drawable is printed, and the previous background stays
        // in place.
        try {
            val messages = ArrayList<String>()
            messages.add("用户手机号:$horseRaceMsg")
            messages.add("用户ID:$userNumber")
            background = WaterMarkDrawable(context, messages)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
