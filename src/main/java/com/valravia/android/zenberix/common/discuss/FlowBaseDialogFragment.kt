/*
 * Base dialog fragment whose window is anchored bottom-end and sized by orientation, while
 * subclasses supply only a layout and a setup hook. onCreateDialog builds a transparent,
 * title-less, fullscreen, non-focusable Dialog that copies the activity's system UI visibility,
 * and onCreateView inflates getLayoutId() and hands the view to initCreate. onStart then applies
 * the background color, dim, animation and changeWindowParams, and clears the non-focusable flag.
 * onConfigurationChanged reruns only changeWindowParams. The color and dim live in fields that the
 * setters may change before showing, so the values in use at onStart decide the look.
 */
package com.valravia.android.zenberix.common.discuss

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.valravia.android.zenberix_basesdk.R

abstract class FlowBaseDialogFragment : DialogFragment() {
    /**
     * -1 means "not set" and is replaced by R.color.white in onStart; since -1 is also the ARGB
     * int of opaque white, passing that exact value counts as unset.
     */
    private var contentBackgroundColor: Int = -1
    /**
     * Applied in onStart together with FLAG_DIM_BEHIND, so it has no effect until the dialog
     * starts.
     */
    private var windowDimAmount = 0.5f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayoutId(), container).apply {
        // initCreate runs on the inflated view before it is returned, with the fragment's
        // arguments, so subclasses bind their views there.
        initCreate(this, savedInstanceState, arguments)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initCreate(root: View, savedInstanceState: Bundle?, arguments: Bundle?)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no activity attached, the platform default dialog is used and none of the window
        // setup below applies.
        return if (activity == null) {
            super.onCreateDialog(savedInstanceState)
        } else {
            Dialog(requireActivity(), R.style.FlowBaseDialogFragment).apply {
                setCanceledOnTouchOutside(true)
                window?.apply {
                    setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    // requestFeature has to run before any content is set on the window, which is
                    // why it happens here in dialog creation.
                    requestFeature(Window.FEATURE_NO_TITLE)
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // The window stays non-focusable until onStart clears the flag after its
                    // attributes are applied.
                    setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    )
                    // Copies the activity's system UI visibility so the dialog keeps the same bar
                    // state as the screen behind it.
                    decorView.systemUiVisibility =
                        requireActivity().window.decorView.systemUiVisibility
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Resolved only on the first start with no color set; later starts reuse the stored
            // value.
            if (contentBackgroundColor == -1) {
                contentBackgroundColor = requireContext().let {
                    ContextCompat.getColor(it, R.color.white)
                }
            }
            window?.apply {
                setBackgroundDrawable(ColorDrawable(contentBackgroundColor))
                // The attributes are edited and then assigned back, because assigning them is what
                // makes the window apply the changes.
                attributes = this.attributes.apply {
                    dimAmount = windowDimAmount
                    flags = (flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    windowAnimations = R.style.BarrageBaseDialogAnim
                    // Called last so subclass overrides see, and can replace, the dim and
                    // animation set just above.
                    changeWindowParams(this)
                }
                // From here the dialog can take focus and input.
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                // Pushes the final attributes to the decor view through the activity's
                // WindowManager; this is skipped when the fragment is detached.
                if (activity != null) {
                    (requireActivity().getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.updateViewLayout(
                        decorView,
                        this.attributes
                    )
                }
            }
        }
    }

    /**
     * On rotation only size and gravity are recomputed; background and dim keep their current
     * values.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dialog?.apply {
            window?.apply {
                attributes.apply {
                    resetWindowParams(this)
                    attributes = this
                }
            }
        }
    }

    private fun resetWindowParams(windowParams: WindowManager.LayoutParams) {
        changeWindowParams(windowParams)
    }

    /**
     * Portrait: full width, half the long screen side as height.
     * Landscape: half the long screen side as width, full height.
     */
    open fun changeWindowParams(windowParams: WindowManager.LayoutParams) {
        // Uses the system display metrics and takes the longer side; for 1080x2340 that is 2340,
        // giving full width by 1170 high in portrait, or 1170 wide by full height in landscape.
        val dm: DisplayMetrics = Resources.getSystem().displayMetrics
        val rotation: Int = dm.heightPixels.coerceAtLeast(dm.widthPixels)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
            windowParams.height = rotation / 2
        } else {
            windowParams.width = rotation / 2
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        // Bottom-end places the panel along the bottom in portrait and against the end edge in
        // landscape.
        windowParams.gravity = Gravity.BOTTOM or Gravity.END
    }

    /**
     * Only stored here, so it shows at the next onStart; returns this for chaining.
     */
    fun setContentBackgroundColor(contentBackgroundColor: Int): FlowBaseDialogFragment {
        this.contentBackgroundColor = contentBackgroundColor
        return this
    }

    fun setWindowDimAmount(dimAmount: Int): FlowBaseDialogFragment {
        // The Int is converted to a float, so this setter supplies whole values only; if the
        // dialog exists, the new dim is applied right away.
        this.windowDimAmount = dimAmount.toFloat()
        dialog?.apply {
            window?.apply {
                attributes = this.attributes.apply {
                    this.dimAmount = windowDimAmount
                }
            }
        }
        return this
    }
}
