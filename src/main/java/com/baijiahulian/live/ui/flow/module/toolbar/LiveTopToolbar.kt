/*
 * Builds the live room's top toolbar as a horizontal row with back and more-tools buttons, a title
 * and two BadgeView counters for praise and coins. Callers push text through roomTitle, coinNumber
 * and praiseNumber, whose setters forward it to the child views. Button taps go out through the
 * one ActionListener given to setActionListener.
 */
package com.baijiahulian.live.ui.flow.module.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiahulian.live.ui.R
import com.valravia.android.zenberix.common.support.controller.toolbar.BadgeView

/**
 * 作用：课上直播间顶部工具条
 */
class LiveTopToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var mPraiseView: BadgeView
    private val mCoinView: BadgeView
    private val mTvTitle: TextView
    private var mActionListener: ActionListener? = null

    /**
     * Every assignment rewrites the title view, even when the text is unchanged.
     */
    var roomTitle: String = ""
        set(value) {
            field = value
            mTvTitle.text = field
        }

    /**
     * 奖励数量
     */
    var coinNumber: String = "0"
        set(value) {
            // Equal strings are skipped, so setting "5" twice updates the badge only once.
            if (value != field) {
                field = value
                mCoinView.numberText = field
            }
        }

    /**
     * 点赞数量
     */
    var praiseNumber: String = "0"
        set(value) {
            if (value != field) {
                field = value
                mPraiseView.numberText = field
            }
        }

    /**
     * The property initializers above run before this block and do not call their setters, so the
     * badges get their starting "0" here through apply.
     */
    init {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER_VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.flow_bg_top_tool_bar)
        // With this as root, inflate attaches the layout and returns the toolbar itself, so
        // contentView is this view.
        val contentView = inflate(context, R.layout.layout_flow_live_top_tool_bar, this)
        mPraiseView = contentView.findViewById<BadgeView>(R.id.flow_badge_praise).apply {
            numberText = praiseNumber
        }
        mCoinView = contentView.findViewById<BadgeView>(R.id.flow_badge_coin).apply {
            numberText = coinNumber
        }
        mTvTitle = contentView.findViewById(R.id.flow_tv_title)
        contentView.findViewById<ImageView>(R.id.flow_iv_back).setOnClickListener {
            // Taps made before a listener is set are dropped by the safe call.
            mActionListener?.onBackAction()
        }
        contentView.findViewById<ImageView>(R.id.flow_iv_more_tools).setOnClickListener {
            mActionListener?.onMoreToolsAction()
        }
        // 拦截点击，避免穿透到下层视图
        contentView.setOnClickListener { }
    }

    /**
     * 监听器，用于和直播间交互
     */
    interface ActionListener {

        fun onMoreToolsAction()

        fun onBackAction()
    }

    /**
     * Replaces any earlier listener, so only one receives events.
     */
    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    /**
     * 展示奖励视图
     */
    fun showCoinViewIfSupport(isSupport: Boolean){
        // GONE also frees the coin badge's space in the row, unlike INVISIBLE.
        mCoinView.visibility = if (isSupport) View.VISIBLE else View.GONE
    }
}
