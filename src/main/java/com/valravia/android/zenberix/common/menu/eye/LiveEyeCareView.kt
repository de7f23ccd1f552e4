/*
 * Draws an eye-care overlay that becomes visible with the eye-care tint when the isEyeCare flag is
 * on and goes GONE when it is off. A preference listener is registered at construction and again
 * on attach, and removed on detach. It pushes later changes of that key into onEyeCareStateChange,
 * while onAttachedToWindow applies a stored true value once. openOrShowNotice lets callers offer
 * the feature through a confirmation dialog during set hours.
 */
package com.valravia.android.zenberix.common.menu.eye

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.View

import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.util.CommonDialog
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.growingio.android.sdk.autoburry.VdsAgent

import java.util.Calendar

class LiveEyeCareView : View {

    companion object {
        const val TAG = "LiveEyeCareView"
    }

    /**
     * Kept in a field so the same instance can be unregistered in onDetachedFromWindow; changes to
     * any other key in the file are ignored.
     */
    private val sharedPreferenceListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            if ("isEyeCare".equals(key)) {
                onEyeCareStateChange(sharedPreferences.getBoolean(key, false))
            }
        }
    }


    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
        context?.run {
            val sharedPreferences: SharedPreferences? = getSharedPreferences("SpFile", Context.MODE_PRIVATE)
            sharedPreferences?.registerOnSharedPreferenceChangeListener(sharedPreferenceListener)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        context?.run {
            val sharedPreferences: SharedPreferences? = getSharedPreferences("SpFile", Context.MODE_PRIVATE)
            sharedPreferences?.registerOnSharedPreferenceChangeListener(sharedPreferenceListener)
        }
        // Only a stored true is applied here; when the flag is false the view keeps whatever
        // visibility it already had.
        if (FlowHelper.isEyeCare(context)) {
            onEyeCareStateChange(true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context?.run {
            val sharedPreferences: SharedPreferences? = getSharedPreferences("SpFile", Context.MODE_PRIVATE)
            sharedPreferences?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceListener)
        }
    }

    /**
     * Does nothing when eye care is already on; otherwise the notice still depends on the hour
     * check below.
     */
    fun openOrShowNotice() {
        if (!FlowHelper.isEyeCare(context)) {
            showEyeCareNoticeIfOk()
        }
    }

    /**
     * Every call, including the one made on attach, also reports the new state to Tracker4Flow.
     */
    fun onEyeCareStateChange(isOpen: Boolean) {
        if (isOpen) {
            visibility = VISIBLE
            VdsAgent.onSetViewVisibility(this, VISIBLE)
            setBackgroundColor(FlowHelper.getEyeCareColor())
        } else {
            visibility = GONE
            VdsAgent.onSetViewVisibility(this, GONE)
        }
        Tracker4Flow.clickEyeCare(isOpen)
    }


    private fun showEyeCareNoticeIfOk() {
        val calendar = Calendar.getInstance()
        // Uses the device's local time, so 21:30 gives hour 21 and shows the notice, while 7:00
        // gives 7 and shows nothing.
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // The notice is only offered late in the evening or early in the morning
        if (hour in 0..6 || hour in 20..24) {
            val dialog = CommonDialog.getInstance(context)
                    .title(resources.getString(R.string.live_eye_care_notice_title))
                    .content(resources.getString(R.string.live_eye_care_notice_content))
                    .positiveText(resources.getString(R.string.live_eye_care_notice_ok))
                    .negativeText(resources.getString(R.string.live_eye_care_notice_cancel))
                    .cancelAble(true)
            dialog.setAlertListener(object : CommonDialog.AlertListener {
                // Shows the overlay at once, then stores true so later reads of isEyeCare agree
                // with what is on screen.
                override fun ok() {
                    onEyeCareStateChange(true)
                    SharedPreferencesUtil.getInstance().putData(context, "isEyeCare", true)
                }

                // Dismissing leaves eye care off and stores nothing.
                override fun cancel() {
                }
            })
            dialog.show()
            VdsAgent.showDialog(dialog)
            LiveLog.record(TAG, "显示开启护眼模式提示框")
        }
    }

}
