/*
 * An abstract DialogFragment shows a view supplied by a subclass as a full-height side panel
 * docked to the end edge, with a LiveEyeCareView layered over it. onCreateDialog builds a
 * full-screen, title-less, transparent and non-focusable dialog. onCreateView wraps the subclass
 * view and the overlay in a FrameLayout. onStart then sets dimming, animation and size through
 * setWindowParams, and clears the non-focusable flag so the panel can take input. findViewById
 * searches only the stored subclass view, so it works only after onCreateView has run.
 */
package com.valravia.android.zenberix_basesdk.fragment

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.baijiahulian.live.ui.flow.utils.ext.adjustSystemUiVisibility
import com.valravia.android.zenberix.common.menu.eye.LiveEyeCareView
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.util.DisplayUtils
import com.valravia.android.zenberix_basesdk.util.Precondition

abstract class BaseMenuDialog : DialogFragment() {

    private lateinit var mConvertView: View

    protected abstract fun getDisplayView(inflater: LayoutInflater, container: ViewGroup?): View

    companion object {
        /**
         * Panel width is a fixed fraction of screen width: 1080 px / 2.9 ≈ 372.4, which
         * setWindowParams truncates to 372 with toInt.
         */
        fun getWindowWidth(context: Context) = DisplayUtils.getScreenWidthPixels(context) / 2.9
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mConvertView = getDisplayView(inflater, container)

        // The values -1, -1 mean MATCH_PARENT in both dimensions, so the wrapper and the overlay
        // fill the dialog.
        val fmParam = ViewGroup.LayoutParams(-1, -1)
        val liveEyeCareView = LiveEyeCareView(context)
        liveEyeCareView.layoutParams = fmParam
        val fl = FrameLayout(requireContext())
        fl.layoutParams = fmParam
        fl.addView(mConvertView)
        // The overlay is added second, so it draws on top of the subclass content.
        fl.addView(liveEyeCareView)

        return fl
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                Precondition.checkNotNull(window)
                val windowParams = window.attributes
                windowParams.dimAmount = 0.5f
                windowParams.flags = windowParams.flags or LayoutParams.FLAG_DIM_BEHIND
                windowParams.windowAnimations = R.style.LiveBaseDialogAnim
                // setWindowParams runs after the dim settings above and sets dimAmount to 0, so
                // the final dim amount is 0.
                setWindowParams(windowParams)
                window.attributes = windowParams
                window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE)
                // Pushes the changed attributes to the decor view, which the window manager
                // already holds.
                window.windowManager.updateViewLayout(window.decorView, window.attributes)
            }
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = FixLeakDialog(requireContext(), R.style.LiveBaseDialogFragment, this)
        val window = dialog.window
        if (window != null) {
            window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN)
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.live_transparent
                    )
                )
            )
            // The window stays non-focusable from creation until onStart clears this flag after
            // the attributes are set.
            window.setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE)
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility
            window.adjustSystemUiVisibility()
        }
        // A touch outside the panel cancels the dialog.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * mConvertView is lateinit, so a call before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    protected fun <T : View> findViewById(id: Int): T {
        return mConvertView.findViewById<T>(id)
    }

    private fun setWindowParams(windowParams: LayoutParams) {
        val max = Math.max(
            DisplayUtils.getScreenHeightPixels(context),
            DisplayUtils.getScreenWidthPixels(context)
        )
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowParams.width = LayoutParams.MATCH_PARENT
            windowParams.height = max / 2
        } else {
            windowParams.width = max / 2
            windowParams.height = LayoutParams.MATCH_PARENT
        }

        // Throws when the fragment has no context, for example when it is detached.
        val manager = (context?.getSystemService(Context.WINDOW_SERVICE)
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.WindowManager")) as WindowManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager.defaultDisplay?.getRealSize(Point())
        }

        // These assignments run last, so the panel is docked at the end edge, with width from
        // getWindowWidth and full height.
        windowParams.gravity = Gravity.END
        windowParams.width = getWindowWidth(requireContext()).toInt()
        windowParams.height = LayoutParams.MATCH_PARENT
        windowParams.windowAnimations = R.style.LiveBaseDialogAnim
        windowParams.dimAmount = 0f
    }
}
