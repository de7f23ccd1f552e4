/*
 * Popup window showing quick-reply strings as tappable items in a flow layout, with an arrow image
 * and optional eye-care overlays. The constructor inflates the root, sizes the arrow, fills the
 * items and sets the content view. Item taps reach the listener given to setOnItemClickListener,
 * which is read at click time, so it may be set after construction. showQuickPopup shows the
 * window and then applies eye-care tinting, which is deferred with post so the overlays can copy
 * the measured sizes of the list and the arrow. setContent can replace the items later, but a null
 * or empty list leaves the current items in place.
 */
package com.valravia.android.zenberix.common.discuss

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RotateDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.baijiahulian.live.ui.flow.utils.ext.dp
import com.valravia.android.zenberix.common.menu.eye.FlowHelper
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.widget.FlowLayout

class QuickReplyPopup(val mContext: Context, quickReplyList: List<String>?) : PopupWindow() {

    private val mQuickReplyFL: FlowLayout

    private val mQuickReplyIV: AppCompatImageView

    private val mFlowEyeTopView: View

    private val mFlowEyeArrowView: View

    /**
     * Null means taps on items do nothing.
     */
    private var mOnItemClickListener: ((String) -> Unit)? = null

    init {
        // Inflated with no parent, so the popup's size comes from the WRAP_CONTENT settings below
        // rather than from the root's layout params.
        val mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_quick_reply, null)
        mQuickReplyFL = mRootView.findViewById(R.id.quick_reply_fl)
        mQuickReplyIV = mRootView.findViewById(R.id.quick_reply_iv)
        mFlowEyeTopView = mRootView.findViewById(R.id.quick_reply_eye_top)
        mFlowEyeArrowView = mRootView.findViewById(R.id.quick_reply_eye_arrow)

        (mQuickReplyIV.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            leftMargin = ARROW_MARGIN_START.dp
            width = ARROW_SIZE.dp
            height = ARROW_SIZE.dp
            mQuickReplyIV.layoutParams = this
        }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Items are added to the flow layout before the root becomes the content view.
        setContent(quickReplyList)
        contentView = mRootView
        isOutsideTouchable = true
    }

    /**
     * With eye care on, both overlays are shown, sized to their targets and tinted; with it off,
     * both are hidden, so a reused popup drops them.
     */
    private fun setEyeCare() {
        if (FlowHelper.isEyeCare(mContext)) {
            // Posted so it runs after layout, when the list's height is measured.
            mQuickReplyFL.post {
                if (mFlowEyeTopView.layoutParams is ViewGroup.MarginLayoutParams) {
                    mFlowEyeTopView.visibility = View.VISIBLE
                    (mFlowEyeTopView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // The overlay takes only the list's height; its width is left as it is.
                        height = mQuickReplyFL.height
                        mFlowEyeTopView.layoutParams = this
                    }
                    // Only a GradientDrawable background is tinted; any other background keeps its
                    // color.
                    mFlowEyeTopView.background?.apply {
                        if (this is GradientDrawable) {
                            this.setColor(FlowHelper.getEyeCareColor())
                        }
                    }
                }
            }
            mQuickReplyIV.post {
                if (mFlowEyeArrowView.layoutParams is ViewGroup.MarginLayoutParams) {
                    mFlowEyeArrowView.visibility = View.VISIBLE
                    (mFlowEyeArrowView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        height = mQuickReplyIV.height
                        // The arrow overlay copies both dimensions of the arrow image.
                        width = mQuickReplyIV.width
                        mFlowEyeArrowView.layoutParams = this
                    }

                    // Tints the shape inside a RotateDrawable background; other drawable types are
                    // left unchanged.
                    mFlowEyeArrowView.background?.apply {
                        if (this is RotateDrawable) {
                            this.drawable?.apply {
                                if (this is GradientDrawable) {
                                    this.setColor(FlowHelper.getEyeCareColor())
                                }
                            }
                        }
                    }
                }
            }
        } else {
            mFlowEyeTopView.visibility = View.GONE
            mFlowEyeArrowView.visibility = View.GONE
        }
    }

    fun showQuickPopup(parent: View, gravity: Int, xOff: Int, yOff: Int) {
        showAtLocation(parent, gravity, xOff, yOff)
        // Runs after showAtLocation so the views are attached when the posted overlay updates run.
        setEyeCare()
    }

    /**
     * Equals the arrow's start margin plus half its size (20 + 10/2), which is the arrow center's
     * offset from the left of its container.
     */
    fun getArrowLeft(): Int = 20.dp + 5.dp

    fun setContent(quickReplyList: List<String>?) {
        // A null or empty list returns early, keeping the existing items.
        if (!quickReplyList.isNullOrEmpty()) {
            mQuickReplyFL.removeAllViews()
            // Iterates a copy made by toList.
            quickReplyList.toList().forEach {
                mQuickReplyFL.addView(createItem(it))
            }
        }
    }

    private fun createItem(content: String): View {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_quick_reply_item, null)
        // The click lambda captures this item's text and looks up the listener only when tapped.
        itemView.findViewById<FrameLayout>(R.id.quick_reply_item_fl).setOnClickListener {
            mOnItemClickListener?.invoke(content)
        }
        itemView.findViewById<TextView>(R.id.quick_reply_item_tv).apply {
            text = content
        }
        return itemView
    }

    /**
     * Replaces any earlier listener; null turns item taps off.
     */
    fun setOnItemClickListener(listener: ((String) -> Unit)?) {
        mOnItemClickListener = listener
    }

    companion object {

        /**
         * Passed through .dp together with ARROW_SIZE, and used again as the 20 in getArrowLeft.
         */
        private const val ARROW_MARGIN_START = 20

        private const val ARROW_SIZE = 10
    }
}
