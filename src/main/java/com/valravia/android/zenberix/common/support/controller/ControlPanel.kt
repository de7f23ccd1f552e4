/*
 * Touches reach the gestures only through registerGestureInterceptor, which feeds a
 * GestureDetector and ends a swipe on up or cancel. The state they share is isPanelShowing,
 * isLocked and scrollMode. A swipe picks its mode on its first scroll step and keeps it until the
 * finger lifts. Showing the panel posts a delayed hide on the main thread. resetHidePanelMessage
 * and lock clicks restart that hide, while hidePanel and holdPanelShow cancel it.
 */
package com.valravia.android.zenberix.common.support.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.valravia.android.zenberix.common.support.controller.gesture.GestureChangeShowLayout
import kotlin.math.abs

/**
 * The control layer over a flow room's video: a top and a bottom toolbar that a tap shows and
 * hides (they hide by themselves after a while), a lock that keeps them hidden, and the gestures
 * on the video: double tap, vertical swipes (brightness on the left half, volume on the right)
 * and horizontal swipes (seeking), reported to the listeners.
 */
class ControlPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Milliseconds the panel stays up after being shown or reset, before hideRunnable hides
         * it.
         */
        private const val HIDE_DELAY = 5000L
    }

    interface GestureActionListener {
        fun onDoubleTap() {}

        /**
         * yStart and yEnd are the swipe's first and current y, yDistance is the last step's
         * distanceY (positive when moving up) and scrollArea is the panel height.
         */
        fun onVolumeScroll(yStart: Float, yEnd: Float, yDistance: Float, scrollArea: Int) {}

        fun onPanelStateChange(show: Boolean) {}

        fun onLockClick(isSelected: Boolean) {}
    }

    interface HorizontalScrollListener {
        fun onStartScroll()

        /**
         * x1 and x2 are the swipe's first and current x, distanceX is the last step (positive when
         * moving left) and totalGestureWidth is the panel width.
         */
        fun onScroll(x1: Float, x2: Float, distanceX: Float, totalGestureWidth: Int)

        fun onStopScroll()
    }

    private enum class ScrollMode { NONE, HORIZONTAL, BRIGHTNESS, VOLUME }

    var topToolbar: View? = null
        private set
    var bottomToolbar: View? = null
        private set

    private val lockView = ImageView(context)
    private val gestureLayout = GestureChangeShowLayout(context)
    private val hideHandler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hidePanel() }
    private var gestureActionListener: GestureActionListener? = null
    private var horizontalScrollListener: HorizontalScrollListener? = null
    private var panelDismissListener: (() -> Unit)? = null
    /**
     * The panel counts as shown from construction, but no auto-hide is posted until showPanel or
     * resetHidePanelMessage runs.
     */
    private var isPanelShowing = true
    private var isLocked = false
    private var scrollMode = ScrollMode.NONE

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Each new gesture clears the mode. Returning true makes onTouchEvent report the down as
        // handled, and registerGestureInterceptor passes that result back to its caller.
        override fun onDown(e: MotionEvent): Boolean {
            scrollMode = ScrollMode.NONE
            return true
        }

        // This fires only after the double-tap timeout, so a double tap never toggles the panel. A
        // lock does not stop the toggle.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            changePanel()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!isLocked) {
                gestureActionListener?.onDoubleTap()
            }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // A locked panel ignores swipes. e1 can be null when the detector never saw the down.
            if (isLocked || e1 == null) {
                return false
            }
            if (scrollMode == ScrollMode.NONE) {
                // Ties go to horizontal. Example: a first step with distanceX 12 and distanceY 5
                // picks HORIZONTAL; distanceX 3 and distanceY -20, starting at x 100 on a
                // 1080-wide panel, picks BRIGHTNESS.
                scrollMode = when {
                    abs(distanceX) >= abs(distanceY) -> ScrollMode.HORIZONTAL
                    e1.x < width / 2f -> ScrollMode.BRIGHTNESS
                    else -> ScrollMode.VOLUME
                }
                when (scrollMode) {
                    ScrollMode.HORIZONTAL -> horizontalScrollListener?.onStartScroll()
                    // initBrightnessStatus runs once per swipe, before its first changeBrightness.
                    ScrollMode.BRIGHTNESS -> gestureLayout.initBrightnessStatus()
                    else -> Unit
                }
            }
            when (scrollMode) {
                ScrollMode.HORIZONTAL -> horizontalScrollListener?.onScroll(e1.x, e2.x, distanceX, width)
                // Moving up (a positive distanceY) brightens.
                ScrollMode.BRIGHTNESS -> showGestureLayout().changeBrightness(e1.y - e2.y, height.toFloat())
                // Volume is only forwarded here; the overlay shows volume when the host calls
                // updateVolumeProgress.
                ScrollMode.VOLUME -> gestureActionListener?.onVolumeScroll(e1.y, e2.y, distanceY, height)
                ScrollMode.NONE -> Unit
            }
            return true
        }
    })

    init {
        // 36 dp converted to pixels for the square lock icon.
        val lockSize = (36 * resources.displayMetrics.density).toInt()
        lockView.setImageResource(android.R.drawable.ic_lock_lock)
        lockView.contentDescription = "lock"
        // The lock view is visible only while the panel shows. Locking hides the toolbars,
        // unlocking shows them, and either way the auto-hide starts over.
        lockView.setOnClickListener {
            isLocked = !isLocked
            lockView.isSelected = isLocked
            gestureActionListener?.onLockClick(isLocked)
            if (isLocked) {
                setToolbarsVisible(false)
            } else {
                setToolbarsVisible(true)
            }
            resetHidePanelMessage()
        }
        addView(lockView, LayoutParams(lockSize, lockSize, Gravity.START or Gravity.CENTER_VERTICAL))
        // The overlay stays GONE until a brightness swipe or updateVolumeProgress shows it.
        gestureLayout.visibility = View.GONE
        addView(gestureLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTopToolBar(toolbar: View) {
        // Replacing a toolbar removes the old view first, so only one top toolbar is ever
        // attached.
        topToolbar?.let { removeView(it) }
        topToolbar = toolbar
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        // A new toolbar takes on the current shown or locked state.
        toolbar.visibility = if (isPanelShowing && !isLocked) View.VISIBLE else View.GONE
    }

    fun setBottomToolbar(toolbar: View) {
        bottomToolbar?.let { removeView(it) }
        bottomToolbar = toolbar
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        toolbar.visibility = if (isPanelShowing && !isLocked) View.VISIBLE else View.GONE
    }

    fun setGestureActionListener(listener: GestureActionListener?) {
        gestureActionListener = listener
    }

    fun setHorizontalScrollListener(listener: HorizontalScrollListener?) {
        horizontalScrollListener = listener
    }

    fun onPanelDismiss(listener: () -> Unit) {
        panelDismissListener = listener
    }

    /**
     * True only from the first horizontal scroll step until up or cancel.
     */
    fun isHorizontalScrolling(): Boolean = scrollMode == ScrollMode.HORIZONTAL

    /**
     * Feeds a touch on the video to the gestures; the end of a horizontal swipe is reported here.
     */
    fun registerGestureInterceptor(event: MotionEvent, v: View?): Boolean {
        val handled = gestureDetector.onTouchEvent(event)
        // The mode is cleared after the detector has seen the event, so the last move still had
        // its mode. onStopScroll pairs with the onStartScroll from onScroll.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            if (scrollMode == ScrollMode.HORIZONTAL) {
                horizontalScrollListener?.onStopScroll()
            }
            scrollMode = ScrollMode.NONE
        }
        return handled
    }

    /**
     * Shows the panel when hidden and hides it when shown.
     */
    fun changePanel() {
        if (isPanelShowing) hidePanel() else showPanel()
    }

    fun hidePanel() {
        // The pending hide is cancelled even when the panel is already hidden.
        hideHandler.removeCallbacks(hideRunnable)
        if (!isPanelShowing) return
        isPanelShowing = false
        setToolbarsVisible(false)
        lockView.visibility = View.GONE
        gestureActionListener?.onPanelStateChange(false)
        // The dismiss callback runs only when the panel actually goes from shown to hidden.
        panelDismissListener?.invoke()
    }

    private fun showPanel() {
        isPanelShowing = true
        // The lock appears only while handleToolbarLock allows it.
        lockView.visibility = if (lockView.isEnabled) View.VISIBLE else View.GONE
        // While locked, showing the panel brings up only the lock.
        if (!isLocked) {
            setToolbarsVisible(true)
        }
        gestureActionListener?.onPanelStateChange(true)
        resetHidePanelMessage()
    }

    /**
     * Shows the panel and keeps it until the next resetHidePanelMessage or hidePanel.
     */
    fun holdPanelShow() {
        if (!isPanelShowing) showPanel()
        // showPanel has just posted the auto-hide, and this removes it so the panel stays.
        hideHandler.removeCallbacks(hideRunnable)
    }

    /**
     * Starts the auto-hide delay again.
     */
    fun resetHidePanelMessage() {
        hideHandler.removeCallbacks(hideRunnable)
        // A hidden panel gets no timer.
        if (isPanelShowing) {
            hideHandler.postDelayed(hideRunnable, HIDE_DELAY)
        }
    }

    /**
     * Allows (true) or forbids the lock: while forbidden the lock is released and not shown.
     */
    fun handleToolbarLock(enable: Boolean) {
        // Forbidding the lock while it is locked releases it and restores the toolbars if the
        // panel shows. onLockClick is not called for this release.
        if (!enable && isLocked) {
            isLocked = false
            lockView.isSelected = false
            if (isPanelShowing) setToolbarsVisible(true)
        }
        lockView.isEnabled = enable
        lockView.visibility = if (enable && isPanelShowing) View.VISIBLE else View.GONE
    }

    fun updateVolumeProgress(currentVolume: Int, maxVolume: Int) {
        // Guards the division. Example: 7 of 15 gives about 0.47.
        if (maxVolume <= 0) return
        showGestureLayout().changeVolumeProgress(currentVolume.toFloat() / maxVolume)
    }

    private fun showGestureLayout(): GestureChangeShowLayout {
        gestureLayout.visibility = View.VISIBLE
        return gestureLayout
    }

    private fun setToolbarsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        topToolbar?.visibility = visibility
        bottomToolbar?.visibility = visibility
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending hide so it cannot run on a detached view.
        hideHandler.removeCallbacks(hideRunnable)
    }
}
