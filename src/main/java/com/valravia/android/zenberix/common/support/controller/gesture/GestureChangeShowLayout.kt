/*
 * Overlay shown while a brightness or volume gesture is in progress: it shows the progress bar
 * plus either the sun or the speaker icon, and hides itself one second after the last update.
 * Brightness works on the host Activity's window attributes. initBrightnessStatus records the
 * starting level, then each changeBrightness call adds the drag fraction to it, writes the result
 * back to the window and updates the views. Volume only receives a ready-made 0..1 value. Every
 * update reposts the hide task, so the overlay stays up while updates keep coming.
 */
package com.valravia.android.zenberix.common.support.controller.gesture

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.valravia.android.zenberix_basesdk.R
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 *
 * 手势滑动之后的 提示 layout 布局
 */
class GestureChangeShowLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : RelativeLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val DELAYED_DURATION: Long = 1000L
    }
    private var mGestureProgressView: GestureChangeProgressView
    private var mLightIcon: LightIcon
    private var mVolumeIcon: VolumeIcon
    //亮度
    private var mWindowLayoutParams: WindowManager.LayoutParams? = null
    /**
     * Brightness at gesture start, 0..1; it is -1 until initBrightnessStatus runs.
     */
    private var mLastBrightness = -1f
    private var mHideRunnable : HideRunnable? = null

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background = ContextCompat.getDrawable(context, R.drawable.shape_flow_bg_gesture_layout)
        }
        val view = View.inflate(context, R.layout.layout_flow_gesture_change, this)
        mGestureProgressView = view.findViewById(R.id.gesture_progress_view)
        mLightIcon = view.findViewById(R.id.light_control_view)
        mVolumeIcon = view.findViewById(R.id.voice_control_view)

        //亮度
        if (context is Activity) {
            // Only set for an Activity context. When it is null, brightness calls still update the
            // overlay but change no window.
            mWindowLayoutParams = context.window.attributes
        }

        mHideRunnable = HideRunnable()
    }


    //region 亮度调节
    //获取原本默认的亮度
    private fun getSystemBrightness(): Int {
        // Falls back to 255 when the setting is missing; the caller divides by 255 to get 0..1.
        return Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                255
        )
    }

    fun initBrightnessStatus() {
        // -1 is the window's "no override" value, meaning it follows the system setting, so the
        // system level is read instead.
        mLastBrightness = mWindowLayoutParams?.screenBrightness?:-1f
        if (mLastBrightness == -1f) {
            mLastBrightness = getSystemBrightness() / 255f
        }
    }

    /**
     * Call after initBrightnessStatus. E.g. diffY 150 over height 600 from a start of 0.5 gives
     * 0.75. Without the init call the start is -1, so the same drag gives -0.75, which is clamped
     * to 0.
     */
    fun changeBrightness(diffY: Float, gestureTotalHeight: Float) {
        var brightness = diffY / gestureTotalHeight + mLastBrightness
        if (brightness < 0) {
            brightness = 0f
        } else if (brightness > 1f) {
            brightness = 1f
        }
        mWindowLayoutParams?.screenBrightness = brightness
        if (context is Activity) {
            (context as Activity).window.attributes = mWindowLayoutParams
        }

        clearDismiss()
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
        }
        if (mLightIcon.visibility == View.GONE) {
            mLightIcon.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(mLightIcon, View.VISIBLE)
        }

        if (mVolumeIcon.visibility == View.VISIBLE) {
            mVolumeIcon.visibility = View.GONE
            VdsAgent.onSetViewVisibility(mVolumeIcon, View.GONE)
        }

        mGestureProgressView.setProgress(brightness)
        mLightIcon.setProgress(brightness)
    }
    //endregion


    fun changeVolumeProgress(progress: Float) {
        clearDismiss()
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
        }
        if (mVolumeIcon.visibility == View.GONE) {
            mVolumeIcon.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(mVolumeIcon, View.VISIBLE)
        }

        if (mLightIcon.visibility == View.VISIBLE) {
            mLightIcon.visibility = View.GONE
            VdsAgent.onSetViewVisibility(mLightIcon, View.GONE)
        }
        mGestureProgressView.setProgress(progress)
        mVolumeIcon.setProgress(progress)

    }

    /**
     * Cancels any pending hide and schedules a new one 1000 ms out, so the overlay hides one
     * second after the last update.
     */
    private fun clearDismiss() {
        mHideRunnable?.let {
            removeCallbacks(it)
            postDelayed(it, DELAYED_DURATION)
        }
    }

    inner class HideRunnable: Runnable {
        override fun run() {
            this@GestureChangeShowLayout.visibility = View.GONE
            VdsAgent.onSetViewVisibility(this@GestureChangeShowLayout, View.GONE)
        }

    }

}
