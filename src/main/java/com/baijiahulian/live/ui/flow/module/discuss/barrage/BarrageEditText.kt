/*
 * Shows a tap-to-type barrage bar that opens a send dialog and a quick-reply popup, and locks
 * itself while chat is forbidden. The constructor reads styled attributes, inflates the layout and
 * wires click handlers. When hosted by a FragmentActivity and not in fixed-forbid mode, it also
 * subscribes to the activity-scoped view model's two forbid LiveData fields. Those changes pass
 * through handleForbiddenStatus into setForbiddenStatus, which owns forbiddenStatus and sets the
 * visibility, hint and text, and dismisses the dialog. Text typed in the dialog comes back through
 * its dismiss listener into lastContent, which changeText and setForbiddenStatus both read, and
 * the quick-reply popup is built once and placed using offsets measured after the first layout.
 */
package com.baijiahulian.live.ui.flow.module.discuss.barrage

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.baijiahulian.live.ui.flow.module.discuss.chat.FlowChatLiveViewModel
import com.baijiahulian.live.ui.flow.util.ext.removeFragment
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix.common.discuss.FlowMessageSendFragment
import com.valravia.android.zenberix.common.discuss.ForbiddenStatus
import com.valravia.android.zenberix.common.discuss.QuickReplyPopup
import com.valravia.android.zenberix.common.discuss.listener.FlowMessageListener
import com.valravia.android.zenberix.common.discuss.utils.SendControlManager
import com.valravia.android.zenberix.common.support.tracker.DiscussType
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.util.EditTextMaxLimitFilter

class BarrageEditText : LinearLayout {

    /**
     * When true the view stays in a fixed forbidden mode: it shows mForbidBarrageHint, registers
     * no observers, ignores taps on the text and returns early from setForbiddenStatus.
     */
    private val isForbid: Boolean
    private val mForbidBarrageHint: String
    /**
     * Limit handed to the send dialog; the inline filter uses a separate value read with a default
     * of 200, so the two differ unless the attribute is set.
     */
    private val mMaxCount: Int
    private val mMaxHint: String
    
    /** view */
    private var mQuickTV: View? = null
    private var mQuickIV: AppCompatImageView? = null
    private var mQuickLine: View? = null
    private var mBarrageTV: TextView? = null
    private var mForbiddenIV: View? = null

    /** 禁言checker */
    private var mClassRoomViewModel: FlowChatLiveViewModel? = null

    /** 快捷回复弹窗 */
    private var mQuickReplyPopup: QuickReplyPopup? = null
    /** 快捷回复列表监听 */
    private var mQuickReplyListener: FlowMessageListener? = null

    /**
     * Replaced on every tap on the text, so only the most recent dialog is reachable for
     * setForbiddenStatus to close.
     */
    private var flowMessageSendFragment: FlowMessageSendFragment? = null

    /**
     * Last text returned by the send dialog; passed back as the dialog's starting content and
     * restored to the text view when forbidding ends.
     */
    private var lastContent: String? = null

    /* 禁言状态 */
    private var forbiddenStatus = ForbiddenStatus.FORBIDDEN_NONE

    /** 代表 是否 快捷回复弹框 已显示 */
    private var mQuickReplyPopupShowChanged: ((showed: Boolean) -> Unit)? = null

    /** 快捷回复 pop 大概左边位置 */
    private var mPopupArrowAccurateOffsetX: Int = 0
    /** 快捷回复 pop 大概上下位置 */
    private var mPopupArrowAccurateOffsetY: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BarrageEditText)
        val maxCount = ta.getInteger(R.styleable.BarrageEditText_maxCount, 200)
        var maxHint = ta.getString(R.styleable.BarrageEditText_maxHint) ?: ""
        isForbid = ta.getBoolean(R.styleable.BarrageEditText_isForbid, false)
        var hint = ta.getString(R.styleable.BarrageEditText_forbidHint) ?: ""
        mForbidBarrageHint = hint
        // A missing or empty maxHint attribute falls back to the shared string resource.
        if (TextUtils.isEmpty(maxHint)) {
            maxHint = getContext().getString(R.string.et_max_length_hint)
        }
        // The send dialog keeps its 50-character limit unless the view sets maxCount.
        mMaxCount = ta.getInteger(R.styleable.BarrageEditText_maxCount, 50)
        ta.recycle()
        mMaxHint = maxHint
        val view = LayoutInflater.from(context).inflate(R.layout.layout_flow_barrage_et_input, this)
        mQuickTV = view.findViewById(R.id.barrage_quick_tv)
        mQuickTV?.setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                showQuick()
            }
        })
        mQuickIV = view.findViewById(R.id.barrage_quick_iv)
        mQuickIV?.setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                showQuick()
            }
        })
        mQuickLine = view.findViewById(R.id.barrage_quick_line)

        mBarrageTV = view.findViewById(R.id.barrage_tv)
        mForbiddenIV = view.findViewById(R.id.forbidden_iv)
        mBarrageTV!!.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                showMessageSend()
            }
        })
        // Assigning a new array replaces any filters set in XML with this single length filter.
        mBarrageTV!!.filters = arrayOf<InputFilter?>(EditTextMaxLimitFilter(context, maxCount).setHintText(maxHint))
        if (isForbid) {
            mBarrageTV!!.hint = mForbidBarrageHint
        }
        // Without a FragmentActivity host no view model is fetched, so forbidden state changes
        // only through outside calls to setForbiddenStatus.
        if (context is FragmentActivity) {
            //禁言checker
            mClassRoomViewModel = ViewModelProviders.of(context).get(FlowChatLiveViewModel::class.java)
            if (!isForbid) {
                // 禁言和禁言check
                handleForbiddenStatus(true)
                // The flag tells which field changed and that field wins a tie: with both true, a
                // forbidAll update yields FORBIDDEN_ALL while a forbidByTeacher update yields
                // FORBIDDEN_SELF.
                mClassRoomViewModel?.mForbidAll?.observe(context, Observer<Boolean> {
                    handleForbiddenStatus(true)
                })
                mClassRoomViewModel?.mForbidByTeacher?.observe(context, Observer<Boolean> {
                    handleForbiddenStatus(false)
                })
            }
        }
    }

    fun setMessageListener(quickReplyListener: FlowMessageListener) {
        mQuickReplyListener = quickReplyListener
    }

    /**
     * Reads both values from the view model rather than the observer payload; null counts as not
     * forbidden because only == true matches.
     */
    private fun handleForbiddenStatus(operateAll: Boolean) {
        val forbidAll = mClassRoomViewModel?.mForbidAll?.value
        val forbidByTeacher = mClassRoomViewModel?.mForbidByTeacher?.value
        LiveLog.record(TAG, "弹幕输入框禁言状态：forbidAll-" + forbidAll + ";forbidByTeacher-" + forbidByTeacher)
        if (operateAll) {
            //全员禁言优先
            if (forbidAll == true) {
                setForbiddenStatus(ForbiddenStatus.FORBIDDEN_ALL)
            } else if (forbidByTeacher == true) {
                setForbiddenStatus(ForbiddenStatus.FORBIDDEN_SELF)
            } else {
                setForbiddenStatus(ForbiddenStatus.FORBIDDEN_NONE)
            }
        } else {//老师禁言优先
            if (forbidByTeacher == true) {
                setForbiddenStatus(ForbiddenStatus.FORBIDDEN_SELF)
            } else if (forbidAll == true) {
                setForbiddenStatus(ForbiddenStatus.FORBIDDEN_ALL)
            } else {
                setForbiddenStatus(ForbiddenStatus.FORBIDDEN_NONE)
            }
        }
    }

    private fun showMessageSend() {
        // The click is tracked before the forbid checks, so blocked taps are counted too.
        Tracker4Flow.clickDanMuKuInput()
        if (isForbid) {
            return
        }
        if (forbiddenStatus != ForbiddenStatus.FORBIDDEN_NONE) {
            return
        } //是否被禁言

        // show fragment dialog
        flowMessageSendFragment = FlowMessageSendFragment.newInstance(
                false,
                "",
                mMaxCount,
                mMaxHint,
                lastContent,
                mQuickReplyListener
        )

        flowMessageSendFragment?.let{
            // The string handed to the dismiss callback goes through changeText, so it is stored
            // even if forbidding started while the dialog was open.
            it.setOnDismissListener { changeText(it) }
        }
        flowMessageSendFragment?.let {
            // The tag joins both class names, giving "FlowMessageSendFragmentBarrageEditText";
            // removing any fragment with that tag first keeps at most one copy shown.
            val tag = FlowMessageSendFragment::class.java.simpleName + BarrageEditText::class.java.simpleName
            context.removeFragment(tag)
            context.showDialogFragment(it, tag)
        }
    }

    /**
     * lastContent is always updated so a later switch back to FORBIDDEN_NONE can restore it.
     */
    private fun changeText(text: String) {
        lastContent = text
        // 如果已经是禁言状态那就不要改变文本
        if (forbiddenStatus == ForbiddenStatus.FORBIDDEN_NONE) {
            mBarrageTV!!.text = text
        }
    }

    fun setForbiddenStatus(forbiddenStatus: ForbiddenStatus) {
        if (isForbid) {
            return
        }
        // Stored before the dialog is closed, so a changeText fired by that dismissal sees the
        // forbidden state and leaves the text view empty.
        this.forbiddenStatus = forbiddenStatus
        val forbidden = forbiddenStatus != ForbiddenStatus.FORBIDDEN_NONE

        if (forbidden) {
            flowMessageSendFragment?.closeMessageSend()
        }

        mQuickIV?.visibility = if (forbidden) View.GONE else View.VISIBLE
        mQuickLine?.visibility = if (forbidden) View.GONE else View.VISIBLE
        mQuickTV?.visibility = if (forbidden) View.GONE else View.VISIBLE
        mForbiddenIV?.visibility = if (forbidden) View.VISIBLE else View.GONE
        // Forbidding clears only the visible text; lastContent is kept for when the state returns
        // to FORBIDDEN_NONE.
        mBarrageTV!!.text = if (forbidden) "" else lastContent
        val resID: Int = when (forbiddenStatus) {
            ForbiddenStatus.FORBIDDEN_NONE -> R.string.barrage_et_hint
            ForbiddenStatus.FORBIDDEN_ALL -> R.string.flow_forbidden_all
            ForbiddenStatus.FORBIDDEN_SELF -> R.string.flow_forbidden_self
        }
        mBarrageTV!!.hint = if (resID != -1) resources.getString(resID) else ""
        // 判断禁言状态 dismiss发言弹窗
        if (forbidden) {
            // Second step for when closeMessageSend left the dialog showing; the state-loss
            // variant does not throw after the host has saved its instance state.
            if (flowMessageSendFragment?.dialog?.isShowing == true) {
                flowMessageSendFragment?.dismissAllowingStateLoss()
            }
        }
    }

    /** 显示快捷回复窗体 */
    private fun showQuick() {
        Tracker4Flow.clickQuickDanMuKu()

        // The popup and its list are built once, so later changes to the listener's list are not
        // picked up; a null or empty list still creates the popup after the toast.
        if (mQuickReplyPopup == null) {
            //第一次显示，需要弹窗，此时判断快捷回复列表，并决定是否显示tips。
            val list = mQuickReplyListener?.getQuickReplyList()
            if (list.isNullOrEmpty()) {
                context.toastCenter(R.string.flow_chat_no_quick_reply)
            }

            mQuickReplyPopup = QuickReplyPopup(context, list)
            mQuickReplyPopup?.run {
                setOnItemClickListener {
                    // When sending is refused the popup stays open and nothing is tracked or sent.
                    if (SendControlManager.instance.checkCanSend(this@BarrageEditText.context)) {
                        mQuickReplyListener?.sendMessage(it)
                        Tracker4Flow.quickReplySendSuccess(DiscussType.TYPE_BARRAGE, it)
                        mQuickReplyPopup?.dismiss()
                    }
                }
            }

            mQuickReplyPopup?.setOnDismissListener {
                quickReplyPopupShowChanged(false)
                // Re-enabling is posted so it runs after the current event has finished rather
                // than inside the dismiss callback.
                this@BarrageEditText.post {
                    mQuickTV?.isClickable = true
                    mQuickIV?.isClickable = true
                }
            }
        }

        val runnable = Runnable {
            mQuickReplyPopup?.run {
                // X is the icon centre minus the popup's own arrow left minus 30dp, lining the
                // popup arrow up with the icon; Y is the measured distance from this view's top to
                // the parent's bottom.
                showQuickPopup(mQuickTV!!, Gravity.START or Gravity.BOTTOM, mPopupArrowAccurateOffsetX - getArrowLeft() - getDp(30), mPopupArrowAccurateOffsetY)
                quickReplyPopupShowChanged(true)

                // Both triggers stay disabled while the popup is shown; its dismiss listener turns
                // them back on.
                mQuickTV?.isClickable = false
                mQuickIV?.isClickable = false
            }
        }

        //第一次，需要去获取View的高度等信息，在异步任务中，执行接下来的流程。
        if (mPopupArrowAccurateOffsetX == 0) {
            this.post {
                mPopupArrowAccurateOffsetX = left + mQuickIV!!.left + mQuickIV!!.width / 2
                val parent = parent
                mPopupArrowAccurateOffsetY = if (parent is ViewGroup) {
                    parent.height - top + getDp(9)
                } else {
                    // Fixed offset used when the parent is not a ViewGroup and its height cannot
                    // be read.
                    getDp(73)
                }
                runnable.run()
            }
        } else {
            runnable.run()
        }
    }

    private fun quickReplyPopupShowChanged(showed: Boolean) {
        mQuickReplyPopupShowChanged?.invoke(showed)
    }

    /** 清理快捷回复窗体 */
    fun clearQuickReplyPopup() {
        // Dismissing runs the popup's dismiss listener, which reports false and re-enables both
        // triggers.
        mQuickReplyPopup?.dismiss()
    }

    /**
     * The callback gets true when the popup is shown and false when it is dismissed; passing null
     * stops the reports.
     */
    fun setQuickReplyPopupShowChanged(quickReplyPopupShowChanged: ((showed: Boolean) -> Unit)?) {
        mQuickReplyPopupShowChanged = quickReplyPopupShowChanged
    }

    companion object {
        const val TAG = "BarrageEditText"
    }
}
