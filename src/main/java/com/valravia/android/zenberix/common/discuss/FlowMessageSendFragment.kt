/*
 * Shows a full-width dialog fragment for typing and sending one text message, optionally with an
 * emoji panel. newInstance packs the options into the arguments bundle, and initCreate reads them
 * back to set the hint, the length filter, the initial text and the emoji icon. A text watcher
 * keeps the send button enabled only for non-blank text. sendMessage trims the text, checks
 * SendControlManager, hands the text to the FlowMessageListener and dismisses. showEmoji swaps
 * between the soft keyboard and an emoji child fragment supplied by the same listener, and
 * checkSafeAction guards work that runs after a delay or late in the lifecycle.
 */
package com.valravia.android.zenberix.common.discuss

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.baijiahulian.live.ui.flow.utils.ext.onSimpleTextChanged
import com.valravia.android.zenberix.common.discuss.listener.FlowMessageListener
import com.valravia.android.zenberix.common.discuss.utils.SendControlManager
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.util.EditTextMaxLimitFilter
import com.valravia.android.zenberix_basesdk.util.KeyboardHelper

/**
 * Converted through getDp and added to the keyboard helper's target height when the emoji panel
 * opens.
 */
private const val DEFAULT_EMOJI_HEIGHT = 240 // 备注：默认表情的高度
/**
 * Bundle keys are written by newInstance and read only in initCreate, so both sides must use these
 * same constants.
 */
private const val INIT_TEXT = "init_text"
private const val NEED_EMOJI = "need_emoji"
private const val MAX_NUMBER = "max_number"
private const val MAX_HINT = "max_hint"
private const val ET_HINT = "et_hint"


class FlowMessageSendFragment : FlowBaseDialogFragment() {
    private lateinit var mEmojiIV: AppCompatImageView
    private lateinit var mEditET: AppCompatEditText
    private lateinit var mSendFL: View
    private lateinit var mSendTV: TextView
    internal lateinit var mContainerEmojiFl: FrameLayout
    internal lateinit var mInputContainerCl: View
    /**
     * Non-null means the emoji panel counts as open, and showEmoji uses this as its toggle. It is
     * assigned only inside the delayed block and stays null if the listener supplies no fragment.
     */
    internal var mEmojiFragment: Fragment? = null
    private var mNeedEmoji: Boolean = false
    internal var mMessageListener: FlowMessageListener? = null
    private var mContentView: View? = null
    internal var mKeyboardHelper: KeyboardHelper? = null
    /**
     * Despite its name, this is invoked once per dismissal with the trimmed current text, not on
     * each edit.
     */
    private var mTextChangedListener: ((String) -> Unit)? = null

    fun setMessageSendListener(messageListener: FlowMessageListener?) {
        mMessageListener = messageListener
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_fragment_send_message
    }


    override fun initCreate(root: View, savedInstanceState: Bundle?, arguments: Bundle?) {
        mContentView = root
        var hintMax = getString(R.string.et_max_length_hint)
        var etHint = getString(R.string.barrage_et_hint)
        var initText = ""
        // Used when no positive limit arrives; getInt returns 0 for a missing key, so an absent
        // MAX_NUMBER keeps 200.
        var maxNumber = 200
        if (arguments != null) {
            mNeedEmoji = arguments.getBoolean(NEED_EMOJI)
            val number = arguments.getInt(MAX_NUMBER)
            if (number > 0) {
                maxNumber = number
            }
            val maxHint = arguments.getString(MAX_HINT)
            // An empty string counts as absent, so newInstance's short overload (maxHint "") keeps
            // the resource hint.
            if (!TextUtils.isEmpty(maxHint)) {
                hintMax = maxHint ?: ""
            }
            val textHint = arguments.getString(ET_HINT)
            if (!TextUtils.isEmpty(textHint)) {
                etHint = textHint ?: ""
            }
            initText = arguments.getString(INIT_TEXT) ?: ""
        }
        // Views must be bound by initView before the hint, filters and listeners below touch
        // mEditET.
        setContentBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        initView(root)
        mEditET.hint = etHint
        mEditET.filters =
            arrayOf<InputFilter>(EditTextMaxLimitFilter(requireContext(), maxNumber).setHintText(hintMax))
        // 备注：设置是否可以发送
        mEditET.onSimpleTextChanged { text ->
            setSendStyle(!TextUtils.isEmpty(text.trim()))
        }
        // 备注：输入框默认获取焦点，延时展示键盘
        mEditET.postDelayed({
            // Runs 100 ms after setup rather than at once; showSoftInput re-checks checkSafeAction
            // because the host may have finished in that time.
            showSoftInput()
        }, 100)
        /**
         * 备注：解决删除[表情]文本的问题
         */
        mEditET.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event != null) {
                // Only key-down is handled, so one press removes one bracketed token rather than
                // two.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val source = mEditET.text.toString()
                    if (!TextUtils.isEmpty(source) && source.endsWith("]")) {
                        // For "hi[smile]", startIndex is 2, so the text becomes "hi" with the
                        // cursor at 2. If no "[" exists, the event falls through to the normal
                        // one-character delete.
                        val startIndex = source.lastIndexOf("[")
                        if (startIndex != -1) {
                            if (startIndex == 0) {
                                mEditET.setText("")
                            } else {
                                val endIndex = source.length
                                val content = source.removeRange(startIndex, endIndex)
                                mEditET.setText(content)
                                mEditET.setSelection(content.length)
                            }
                            // Consuming the event stops the default delete from also removing a
                            // character after the token is cut.
                            return@setOnKeyListener true
                        }
                    }
                }
            }
            false
        }
        // This is set after the length filter is installed, so the initial text is limited too.
        // Send style is applied explicitly in both branches so the button state is right even
        // before any edit.
        if (!TextUtils.isEmpty(initText)) {
            mEditET.setText(initText)
            mEditET.setSelection(initText.length)
            setSendStyle(!TextUtils.isEmpty(initText.trim()))
        } else {
            setSendStyle(false)
        }

        // Stored so that showEmoji can raise its target height and so that dismiss and destroy can
        // call clearMessage.
        val keyboardHelper = KeyboardHelper(this, mEmojiIV)
        mKeyboardHelper = keyboardHelper
        keyboardHelper.fixKeyBoard()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // After a successful send the field was cleared first, so the listener receives "" in that
        // case.
        mTextChangedListener?.invoke(mEditET.text.toString().trim())
        mKeyboardHelper?.clearMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clearMessage also runs in onDismiss, so it may be called twice for one instance.
        mKeyboardHelper?.clearMessage()
    }

    /**
     * 打开键盘
     */
    private fun showSoftInput() {
        if (!checkSafeAction()) {
            return
        }
        // Uses the nullable activity and requests focus before showing, unlike showIMM.
        val service = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (service is InputMethodManager) {
            mEditET.requestFocus()
            service.showSoftInput(mEditET, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun setSendStyle(enable: Boolean) {
        // Skips styling once detached, because requireContext below would throw.
        if (context == null) {
            return
        }
        if (enable) {
            mSendTV.setBackgroundResource(R.drawable.shape_flow_barrage_bt_send_light)
            mSendTV.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        } else {
            mSendTV.setBackgroundResource(R.drawable.shape_flow_barrage_bt_send)
            mSendTV.setTextColor(ContextCompat.getColor(requireContext(), R.color.flow_white_60))
        }
        // Enabling the FrameLayout is what lets its click listener fire. The TextView calls above
        // only change its look.
        mSendFL.isEnabled = enable
    }

    private fun initView(root: View) {
        mEmojiIV = root.findViewById(R.id.emoji_iv)
        mEditET = root.findViewById(R.id.edit_et)
        mSendFL = root.findViewById(R.id.send_fl)
        mSendTV = root.findViewById(R.id.send_tv)
        mContainerEmojiFl = root.findViewById(R.id.container_emoji_fl)
        mInputContainerCl = root.findViewById(R.id.input_container_cl)

        mSendFL.setOnClickListener { sendMessage(false) }
        // INVISIBLE rather than GONE keeps the icon's layout space. The right padding is widened
        // to 45 only when the icon is shown.
        mEmojiIV.visibility = if (mNeedEmoji) View.VISIBLE else View.INVISIBLE
        mEditET.setPadding(getDp(8), getDp(0), if (mNeedEmoji) getDp(45) else getDp(8), getDp(0))
        mEmojiIV.setOnClickListener { showEmoji() }
        // Tapping the field while the panel is visible goes through showEmoji's close branch,
        // which brings the keyboard back.
        mEditET.setOnClickListener {
            if (mContainerEmojiFl.visibility == View.VISIBLE) {
                showEmoji()
            }
        }
        mEditET.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // true marks a send from the IME action and false a button tap; returning false
                // leaves the editor's default action handling in place.
                sendMessage(true)
            }
            false
        }
    }

    /**
     * 显示或隐藏表情
     */
    private fun showEmoji() {
        if (!mNeedEmoji) {
            return
        }
        // Tracked on every toggle, both opening and closing.
        Tracker4Flow.clickChatEmoji()
        if (mEmojiFragment == null) {
            // The keyboard is hidden first and the panel is shown 100 ms later; the delayed block
            // re-checks checkSafeAction before touching views.
            hideIMM()
            mEmojiIV.postDelayed({
                if (!checkSafeAction()) {
                    return@postDelayed
                }
                // 备注：目标高度加上表情面板的默认高度
                mKeyboardHelper?.correctTargetHeight(
                    (mKeyboardHelper?.mTargetHeight ?: mEmojiIV.height) + getDp(
                        DEFAULT_EMOJI_HEIGHT
                    )
                )
                mEmojiIV.setImageResource(R.drawable.flow_icon_keyboard)
                mContainerEmojiFl.visibility = View.VISIBLE
                mInputContainerCl.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.flow_35373B
                    )
                )
                // 拿表情的Fragment
                mEmojiFragment = mMessageListener?.getFlowEmojiFragment()
                // Picking an emoji dismisses the whole dialog, and the current text is still
                // passed to the dismiss listener.
                mMessageListener?.setOnEmojiSelected(mEmojiFragment) {
                    dismissAllowingStateLoss()
                }
                // The child fragment is added only while this fragment is attached, because
                // childFragmentManager needs an attached host.
                if (mEmojiFragment != null && isAdded) {
                    val transaction =
                        childFragmentManager.beginTransaction().add(R.id.container_emoji_fl, mEmojiFragment!!)
                    transaction.commitAllowingStateLoss()
                }
            }, 100)
        } else {
            if (!checkSafeAction()) {
                return
            }
            showIMM()
            mEmojiIV.setImageResource(R.drawable.flow_icon_barrage_emoji)
            mContainerEmojiFl.visibility = View.GONE
            mInputContainerCl.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.flow_28292C
                )
            )
            val transaction =
                childFragmentManager.beginTransaction().remove(mEmojiFragment!!)
            // On N and newer the removal completes synchronously before the field is cleared;
            // older versions queue it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNowAllowingStateLoss()
            } else {
                transaction.commitAllowingStateLoss()
            }
            mEmojiFragment = null
        }
    }

    fun closeMessageSend() {
        if (!checkSafeAction()) {
            return
        }
        // Dismissal only happens when the dialog is showing; otherwise the call does nothing
        // beyond the safety check.
        if (isDialogShowing()) {
            hideIMM()
            dismissAllowingStateLoss()
        }
    }

    private fun isDialogShowing(): Boolean {
        val dialog: Dialog? = dialog
        // A missing dialog counts as not showing.
        return dialog?.isShowing ?: false
    }

    /**
     * 显示IMM
     */
    private fun showIMM() {
        if (!checkSafeAction()) {
            return
        }
        val service = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
        if (service is InputMethodManager) {
            // Does not request focus, so it relies on mEditET still holding focus from
            // showSoftInput.
            service.showSoftInput(mEditET, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * 隐藏IMM
     */
    private fun hideIMM() {
        if (!checkSafeAction()) {
            return
        }
        val service = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
        if (service is InputMethodManager) {
            // The hide call is made only when the input method manager reports itself active.
            if (service.isActive) {
                service.hideSoftInputFromWindow(mEditET.windowToken, 0)
            }
        }
    }

    private fun sendMessage(fromSystem: Boolean) {
        Tracker4Flow.clickDanMuKuSend(fromSystem,mNeedEmoji)
        var content = mEditET.text.toString()
        var startIndex = 0
        // The loop below strips characters at or below the space character from both ends. For "
        // hi \n", startIndex stops at 2 and endIndex at 3, giving "hi".
        var endIndex = content.length - 1
        var isEnd = false

        while (startIndex <= endIndex) {
            val char: Char = content[if (!isEnd) startIndex else endIndex]
            if (!isEnd) {
                if (char <= ' ') {
                    ++startIndex
                    continue
                }

                isEnd = true
            } else {
                if (char > ' ') {
                    break
                }

                --endIndex
            }
        }
        // For blank input, startIndex passes endIndex, and for empty input endIndex is -1, so both
        // give an empty substring and the toast.
        content = content.subSequence(startIndex, endIndex + 1).toString()
        if (TextUtils.isEmpty(content)) {
            context?.toastCenter("输入内容不能为空")
        } else {
            // When the gate refuses, nothing happens here and the dialog stays open with its text.
            if (SendControlManager.instance.checkCanSend(context)) {
                // Clearing before dismissing means onDismiss reports an empty string after a send.
                mEditET.setText("")
                mMessageListener?.sendMessage(content)
                mMessageListener?.hideControlPanel()
                this.dismissAllowingStateLoss()
            }
        }
    }

    override fun changeWindowParams(windowParams: WindowManager.LayoutParams) {
        // Full width, height of its content, pinned to the bottom-end corner, with the
        // SendMessageDialogAnim style applied.
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.BOTTOM or Gravity.END
        windowParams.windowAnimations = R.style.SendMessageDialogAnim
    }

    companion object {
        fun newInstance(
            etHint: String?,
            initText: String?,
            messageListener: FlowMessageListener?
        ): FlowMessageSendFragment {
            // Emoji is enabled, the limit is 200, and the empty max hint makes initCreate keep the
            // resource default.
            return newInstance(true, etHint, 200, "", initText, messageListener)
        }

        fun newInstance(
            needEmoji: Boolean,
            etHint: String?,
            maxNumber: Int,
            maxHint: String?,
            initText: String? = "",
            messageListener: FlowMessageListener?
        ): FlowMessageSendFragment {
            val bundle = Bundle().apply {
                putBoolean(NEED_EMOJI, needEmoji)
                putInt(MAX_NUMBER, maxNumber)
                putString(MAX_HINT, maxHint)
                putString(ET_HINT, etHint)
                // A null initText is stored as "", so initCreate never sees null for this key.
                putString(INIT_TEXT, initText ?: "")
            }
            return FlowMessageSendFragment().apply {
                arguments = bundle
                // The listener is kept only in a field, not in the bundle.
                setMessageSendListener(messageListener)
            }
        }
    }

    /**
     *  方法是否安全执行
     */
    internal fun checkSafeAction(): Boolean {
        // Returns true only when the context is a FragmentActivity that is neither finishing nor
        // destroyed on API 17 or newer. Any other context, or an older API, makes every guarded
        // action a no-op.
        return when (context) {
            is FragmentActivity -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ((context as FragmentActivity).isFinishing || (context as FragmentActivity).isDestroyed).not()
                } else {
                    false
                }
            }
            else -> false
        }
    }

    fun setOnDismissListener(listener: ((String) -> Unit)?) {
        // Replaces any earlier listener. A null value turns the dismiss callback off.
        mTextChangedListener = listener
    }
}
