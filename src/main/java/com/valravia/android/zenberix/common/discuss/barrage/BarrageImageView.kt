/*
 * Cycles a barrage toggle icon through three states: all, teacher-only, closed, then back to all.
 * Every assignment to barrageStatus goes through the private setter, which updates the icon and
 * passes the new state's enum name to the listener, if one is set. changeBarrageStatus advances
 * one step, shows a centered toast and records a tracker click. setAllBarrage jumps straight back
 * to the first state without either side effect.
 */
package com.valravia.android.zenberix.common.discuss.barrage

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.valravia.android.zenberix.common.support.tracker.BarrageType
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R

class BarrageImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // 当前弹幕状态
    var barrageStatus = BarrageStatus.ALL_BARRAGE
        /**
         * 设置弹幕的状态
         */
        private set(value) {
            // The field is stored before the listener runs, so a listener that reads barrageStatus
            // sees the new value.
            field = value
            mBarrageChangedListener?.invoke(value.name)
            when (value) {
                BarrageStatus.ALL_BARRAGE -> setImageResource(R.drawable.flow_icon_barrage_on)
                BarrageStatus.TEACHER_BARRAGE -> setImageResource(R.drawable.flow_icon_barrage_teacher)
                BarrageStatus.CLOSE_BARRAGE -> setImageResource(R.drawable.flow_icon_barrage_off)
            }
        }

    private var mBarrageChangedListener: ((barrageStatusName: String) -> Unit)? = null

    init {
        // The property initializer writes the backing field without running the setter, so this
        // assignment is what sets the first icon; the listener is still null here, so nobody is
        // notified.
        barrageStatus = BarrageStatus.ALL_BARRAGE
    }

    fun changeBarrageStatus() {
        var tip = ""
        var type = BarrageType.NONE
        // Example: from TEACHER_BARRAGE the view moves to CLOSE_BARRAGE, showing the close tip and
        // tracking the CLOSE_BARRAGE type.
        when (barrageStatus) {
            BarrageStatus.ALL_BARRAGE -> {
                tip = context.getString(R.string.teacher_barrage)
                type = BarrageType.TEACHER_BARRAGE
                barrageStatus = BarrageStatus.TEACHER_BARRAGE
            }
            BarrageStatus.TEACHER_BARRAGE -> {
                tip = context.getString(R.string.close_barrage)
                type = BarrageType.CLOSE_BARRAGE
                barrageStatus = BarrageStatus.CLOSE_BARRAGE
            }
            BarrageStatus.CLOSE_BARRAGE -> {
                tip = context.getString(R.string.all_barrage)
                type = BarrageType.ALL_BARRAGE
                barrageStatus = BarrageStatus.ALL_BARRAGE
            }
        }
        // Each branch assigns a resource string, so the toast and tracking are skipped only if
        // that string is empty.
        if (!TextUtils.isEmpty(tip)) {
            // 显示 toast 弹窗
            context.toastCenter(tip)
            Tracker4Flow.clickDanMuKu(type.type)
        }
    }

    /**
     * This still notifies the listener and resets the icon, but shows no toast and records no
     * click.
     */
    fun setAllBarrage() {
        barrageStatus = BarrageStatus.ALL_BARRAGE
    }

    /**
     * Only one listener is kept; passing null removes it.
     */
    fun setOnBarrageChangedListener(listener: ((barrageStatusName: String) -> Unit)?) {
        mBarrageChangedListener = listener
    }
}
