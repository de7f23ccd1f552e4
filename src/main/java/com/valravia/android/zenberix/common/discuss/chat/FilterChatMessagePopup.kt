/*
 * A dropdown popup with an all-chat row and a teacher row that puts a check drawable on the chosen
 * row and reports the choice through a Boolean callback. The constructor inflates the layout,
 * wires both rows and draws the first mark from the isChatFilter argument. A tap on a row stores
 * the choice in isChatFilter, moves the mark, calls the listener (true for the teacher row), then
 * dismisses. Each show method refreshes the eye-care overlay after the window is shown.
 */
package com.valravia.android.zenberix.common.discuss.chat

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.valravia.android.zenberix.common.menu.eye.FlowHelper
import com.valravia.android.zenberix_basesdk.R

/**
 * isChatFilter is public and mutable, but setting it directly does not move the mark; only
 * construction and row taps call changeSelectStatus.
 */
class FilterChatMessagePopup(val mContext: Context, popupWidth: Int, var isChatFilter: Boolean = false) : PopupWindow() {

    private lateinit var mSelectAllChatTV: TextView //全部
    private lateinit var mSelectTeacherChatTV: TextView //只看老师
    private lateinit var mFlowFilterEyeView: View   // 护眼右上角logo

    /**
     * Null until setOnItemClickListener is called; without it, a tap still moves the mark and
     * dismisses the popup.
     */
    private var mOnItemClickListener: ((Boolean) -> Unit)? = null

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_filter_chat_message, null)
        mSelectAllChatTV = view.findViewById(R.id.select_all_chat_tv)
        mSelectTeacherChatTV = view.findViewById(R.id.select_teacher_chat_tv)
        mFlowFilterEyeView = view.findViewById(R.id.flow_filter_eye)
        mSelectAllChatTV.setOnClickListener {
            handleSelectAction(false)
        }
        mSelectTeacherChatTV.setOnClickListener {
            handleSelectAction(true)
        }
        // This runs before contentView is assigned, so the mark reflects the isChatFilter value
        // passed to the constructor.
        changeSelectStatus()

        width = popupWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = view

        setOutsideTouchable(true)
    }

    /**
     * The eye-care setting is read on every show, so a change between shows takes effect. When it
     * is on, the overlay is shown in FlowHelper's colour; otherwise the overlay is removed from
     * layout.
     */
    private fun setEyeCare() {
        if (FlowHelper.isEyeCare(mContext)) {
            mFlowFilterEyeView.visibility = View.VISIBLE
            mFlowFilterEyeView.setBackgroundColor(FlowHelper.getEyeCareColor())
        } else {
            mFlowFilterEyeView.visibility = View.GONE
        }
    }

    fun showFilterPopup(view: View) {
        showAsDropDown(view)
        setEyeCare()
    }

    fun showFilterPopup(parent: View, gravity: Int, x: Int, y: Int) {
        showAtLocation(parent, gravity, x, y)
        setEyeCare()
    }

    private fun handleSelectAction(chatFilter: Boolean) {
        isChatFilter = chatFilter
        changeSelectStatus()
        mOnItemClickListener?.invoke(chatFilter)
        // The listener runs before dismiss, so the callback sees the popup still showing.
        dismiss()
    }

    private fun changeSelectStatus() {
        // The drawable is fetched again on every call. If the lookup yields null, neither row
        // changes and the old mark stays.
        val drawable = ResourcesCompat.getDrawable(mContext.resources, R.drawable.flow_icon_filter_chat_select, null)
        drawable?.let {
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height.
            it.bounds = Rect(0, 0, it.minimumWidth, it.minimumHeight)
            if (isChatFilter) {
                mSelectTeacherChatTV.setCompoundDrawables(null, null, it, null)
                mSelectAllChatTV.setCompoundDrawables(null, null, null, null)
            } else {
                mSelectAllChatTV.setCompoundDrawables(null, null, it, null)
                mSelectTeacherChatTV.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    fun setOnItemClickListener(listener: ((Boolean) -> Unit)) {
        this.mOnItemClickListener = listener
    }
}
