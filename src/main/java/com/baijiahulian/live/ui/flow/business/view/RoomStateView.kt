/*
 * Shows a centered label with a top icon describing the room's waiting state. It observes the
 * activity-scoped LiveRoomViewModel's room-state LiveData and maps each update's wait type,
 * visibility flag and class-begun flag to a text and icon. It subscribes only when its context is
 * an AppCompatActivity, so in any other host it never updates. The observation follows the
 * activity's lifecycle, not the view's.
 */
package com.baijiahulian.live.ui.flow.business.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.zenberix.livecore.context.LPConstants

class RoomStateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mTextView: TextView = TextView(context)

    init {
        mTextView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mTextView.gravity = Gravity.CENTER
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        mTextView.setTextColor(Color.parseColor("#C2C6CD"))
        val param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        param.gravity = Gravity.CENTER
        addView(mTextView, param)


        // ViewModelProviders.of(activity) returns the instance shared by all components of the
        // same activity, so states posted elsewhere reach this view.
        if (context is AppCompatActivity) {
            ViewModelProviders.of(context).get<LiveRoomViewModel>(LiveRoomViewModel::class.java).mRoomStateLiveData.observe(context, Observer {
                notifyStateChange(it.type, it.visibility, it.isBeginClass)
            })
        }

    }

    /**
     * Outcomes: show false → GONE. Class not begun with the teacher absent or gone → teacher
     * message. Class not begun otherwise → not-begun message. Class begun → teacher message only
     * when the teacher is absent; otherwise the previous text stays.
     */
    private fun notifyStateChange(type: LPConstants.WaitType?, show: Boolean, isBeginClass: Boolean) {
        if (!show) {
            this.visibility = View.GONE
            return
        }
        this.visibility = View.VISIBLE
        //是否已开始上课
        if (!isBeginClass) {
            //教师不在教室，教师已离开教室
            if (type == LPConstants.WaitType.Teacher_Not_In_Class || type == LPConstants.WaitType.Teacher_Leave_Class) {
                refreshTeachLeave(type)
            } else {
                update(R.string.str_class_not_begin, R.drawable.ic_class_room_state_no_start)
            }
        } else {
            // Once class has begun, wait types other than the two teacher-absent ones leave the
            // label unchanged while it stays visible.
            refreshTeachLeave(type)
        }
    }

    /**
     * 教师不在教室，教师已离开教室
     */
    private fun refreshTeachLeave(type: LPConstants.WaitType?) {
        // A null wait type changes nothing.
        type?.run {
            when (this) {
                LPConstants.WaitType.Teacher_Leave_Class,LPConstants.WaitType.Teacher_Not_In_Class->
                    update(R.string.str_teacher_not_in_clas, R.drawable.ic_class_room_state_teacher_out)
                else->{

                }
            }
        }
    }

    /**
     *
     * @param textRes 文字描述
     * @param drawableRes 播放状态icon
     */
    private fun update(@StringRes textRes: Int, @DrawableRes drawableRes: Int) {
        mTextView.setText(textRes)
        // Relative compound drawables need API 17; on older devices only the text changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The icon is placed above the text; start, end and bottom are cleared.
            mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableRes, 0, 0)
        }
    }
}
