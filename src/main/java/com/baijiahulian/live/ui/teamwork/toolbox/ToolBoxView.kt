/*
 * A toolbar view with a message icon and a quick-reply icon. Clicking either icon flips its
 * selected state and reports the new state through a callback. When the context is an
 * AppCompatActivity, the view registers itself as a lifecycle observer, so pausing the activity
 * clears both selections and sends false to the quick-reply callback. Callers set
 * sendMessageBoxOption and quickReplyBoxOption. They can force the quick-reply selection with
 * setHotKeySelectStatus and dim or enable both icons with setEnable.
 */
package com.baijiahulian.live.ui.teamwork.toolbox

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.R
import com.valravia.android.zenberix_basesdk.util.QueryPlus

class ToolBoxView(context: Context) : FrameLayout(context), LifecycleObserver {
    private var messageIcon: ImageView? = null
    private val query: QueryPlus

    /**
     * Called with the quick-reply icon's selected state after each click, and with false on pause.
     */
    var quickReplyBoxOption: ((Boolean) -> Unit)? = null

    /**
     * Called with the message icon's state on each click, but not on pause.
     */
    var sendMessageBoxOption: ((Boolean) -> Unit)? = null

    private var quickReplyIcon: ImageView? = null

    /**
     * Observer registration happens before inflation, so a non-activity context simply gets no
     * pause handling.
     */
    init {
        if (context is AppCompatActivity) {
            context.lifecycle.addObserver(this)
        }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_view_teamwork_tool_box, this)
        query = QueryPlus.with(view)
        initViews()
    }

    private fun initViews() {
        messageIcon = query.id(R.id.view_toolbox_message_icon).viewT()
        quickReplyIcon = query.id(R.id.view_toolbox_quick_reply_icon).viewT()

        messageIcon?.clickScale()
        quickReplyIcon?.clickScale()

        // The callback gets the inverted state before the icon flips, so it receives the value the
        // icon is about to take: an unselected icon reports true and then becomes selected.
        messageIcon?.setOnClickListener {
            sendMessageBoxOption?.let {
                it(!(messageIcon?.isSelected!!))
            }
            messageIcon?.isSelected = !(messageIcon?.isSelected)!!
        }

        // This icon flips first and then reports, the reverse order of the message icon, which
        // gives the same reported value.
        quickReplyIcon?.setOnClickListener {
            quickReplyIcon?.let {
                it.isSelected = !it.isSelected
            }
            quickReplyBoxOption?.let {
                it(quickReplyIcon?.isSelected!!)
            }
        }

    }

    /**
     * Shrinks to 0.9 and fades to 0.5 on press, then animates scale to 1 and alpha to 1 on
     * release or cancel.
     */
    fun View.clickScale(duration: Long = 50) {
        this.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    this.animate().scaleX(0.9f).scaleY(0.9f)
                        .setDuration(duration)
                        .start()
                    this.animate().alpha(0.5f).setDuration(duration).start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    this.animate().scaleX(1f).scaleY(1f)
                        .setDuration(duration)
                        .start()
                    this.animate().alpha(1f).setDuration(duration).start()
                }
            }
            // Returning the view's own onTouchEvent result keeps normal press handling, so the
            // click listeners still fire after the animation.
            this@clickScale.onTouchEvent(event)
        }
    }

    /**
     * Sets only the visual state and does not call quickReplyBoxOption.
     */
    fun setHotKeySelectStatus(isSelected: Boolean) {
        quickReplyIcon?.isSelected = isSelected
    }

    /**
     * Gives the icon's horizontal center in its parent's coordinates, for example left 200 and
     * width 40 give 220. Left and width are 0 before layout.
     */
    fun getQuickReplyIconLeft(): Int {
        return quickReplyIcon?.left!! + quickReplyIcon?.width!! / 2
    }

    /**
     * A disabled icon is drawn at 0.55 alpha, and enabling restores full alpha.
     */
    fun setEnable(isEnable: Boolean) {
        quickReplyIcon?.isEnabled = isEnable
        messageIcon?.isEnabled = isEnable
        if (isEnable) {
            quickReplyIcon?.alpha = 1f
            messageIcon?.alpha = 1f
        } else {
            quickReplyIcon?.alpha = 0.55f
            messageIcon?.alpha = 0.55f
        }
    }

    /**
     * Only the quick-reply callback is told false here. The message icon is deselected without
     * calling its callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        quickReplyBoxOption?.let {
            it(false)
        }
        messageIcon?.isSelected = false
        quickReplyIcon?.isSelected = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release() {

    }

}
