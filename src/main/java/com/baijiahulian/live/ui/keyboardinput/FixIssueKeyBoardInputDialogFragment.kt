/*
 * A bottom dialog that edits one piece of text and hands it to a KeyboardInputContract presenter.
 * initCreate reads the input type and the initial text from the arguments, binds the views, opens
 * the soft keyboard after a short delay and sets up the listeners. onStart then styles the save
 * button from whatever text is present. Saving rejects empty or whitespace-only text with a toast;
 * otherwise it passes the text and the input type to the presenter and closes. onDestroy destroys
 * the presenter and clears the keyboard helper.
 */
package com.baijiahulian.live.ui.keyboardinput

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.flow.utils.ext.onSimpleTextChanged
import com.valravia.android.zenberix.common.discuss.FlowBaseDialogFragment
import com.valravia.android.zenberix_basesdk.util.KeyboardHelper
import com.zenberix.livecore.context.LPConstants

/**
 * 键盘输入弹窗
 */
class FixIssueKeyBoardInputDialogFragment : FlowBaseDialogFragment(), KeyboardInputContract.View {

    private var mContentView: View? = null
    private var keyboardInput: EditText? = null
    private var keyboardSaveDot: Button? = null
    private var presenter: KeyboardInputContract.Presenter? = null
    /**
     * Read from INPUT_TYPE. It selects the keyboard class and is sent back with the saved text.
     */
    private var inputType: LPConstants.InputType? = null
    /**
     * Initial text from INPUT_MSG, placed in the field with the cursor at its end.
     */
    private var inputMsg: String? = null
    private var keyboardHelper: KeyboardHelper? = null
    /**
     * Filled from the activity's display metrics in initCreate and left at 0 when there is no
     * activity.
     */
    private var density = 0f

    override fun getLayoutId(): Int {
        return R.layout.flow_keyboard_input_layout
    }

    override fun initCreate(root: View, savedInstanceState: Bundle?, arguments: Bundle?) {
        mContentView = root
        if (this.arguments != null) {
            // Whenever arguments are set, they must hold an LPConstants.InputType under
            // INPUT_TYPE, because this non-null cast throws on a missing value.
            inputType = requireArguments().getSerializable(INPUT_TYPE) as LPConstants.InputType
            inputMsg = requireArguments().getString(INPUT_MSG)
        }
        keyboardInput = mContentView?.findViewById(R.id.flow_keyboard_input_et)
        keyboardSaveDot = mContentView?.findViewById(R.id.flow_keyboard_save_bt)
        keyboardHelper = KeyboardHelper(this, mContentView?.findViewById(R.id.flow_keyboard_ll))
        keyboardHelper?.fixKeyBoard()
        // Focus and the keyboard request run 100 ms later through the view's queue. If the
        // fragment has no activity by then, nothing happens.
        keyboardInput?.postDelayed(Runnable {
            val imm: Any? = if (activity != null) requireActivity().getSystemService("input_method") else null
            if (imm is InputMethodManager) {
                keyboardInput?.requestFocus()
                keyboardInput?.requestFocusFromTouch()
                imm.showSoftInput(keyboardInput, 1)

            }
        }, 100L)
        // Only the phone and more-feedback types change the keyboard class; any other type keeps
        // the layout's input type.
        if (inputType == LPConstants.InputType.FeedBack_Phone) {
            keyboardInput?.inputType = InputType.TYPE_CLASS_NUMBER
        } else if (inputType == LPConstants.InputType.FeedBack_More) {
            keyboardInput?.inputType = InputType.TYPE_CLASS_TEXT
        }
        inputMsg?.let {
            keyboardInput?.setText(it)
            keyboardInput?.setSelection(it.length)
        }
        if (activity != null) {
            val dm = requireActivity().resources.displayMetrics
            density = dm.density
        }
        initListeners()
    }

    override fun onStart() {
        super.onStart()
        // Refreshing here makes preset text show the active button style as soon as the dialog
        // appears.
        val isInput = keyboardInput?.text?.toString()?.isNotEmpty() ?: false
        changeOKState(isInput)
    }

    private fun initListeners() {
        keyboardSaveDot?.setOnClickListener {
            // Empty text is rejected before validation with a toast asking for input.
            if (keyboardInput?.text?.toString()?.isEmpty() == true) {
                keyboardInput?.let {
                    it.context?.run {
                        toastCenter("请输入内容")
                    }

                }
                return@setOnClickListener
            }
            // validateInput returns true only for non-null text that still has content after
            // trimming, so whitespace-only text falls through to the error toast.
            if (validateInput(keyboardInput?.text?.toString()) == true) {
                presenter?.saveInput(keyboardInput?.text?.toString() ?: "", inputType)
                // Dismissing this way does not throw if the fragment state has already been saved.
                dismissAllowingStateLoss()
            } else {
                keyboardSaveDot?.let {
                    it.context?.run {
                        toastCenter(R.string.live_mark_class_custom_input_validate)
                    }

                }
            }
        }
        // Each change sets both isEnabled and the button colours from whether the text is empty.
        // Spaces count as content here, unlike in validateInput.
        keyboardInput?.onSimpleTextChanged {
            val isSend = !TextUtils.isEmpty(it)
            keyboardSaveDot?.isEnabled = isSend
            changeOKState(isSend)
            // The toast fires only when the length is exactly 100, for example when the 100th
            // character is typed.
            if (it.length == 100) {
                keyboardInput?.run {
                    context?.run {
                        toastCenter("您最多只能输入100个字")
                    }

                }
            }
        }
    }

    override fun changeWindowParams(windowParams: WindowManager.LayoutParams) {
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        // Full-width, content-height window pinned to the bottom edge.
        windowParams.gravity = Gravity.BOTTOM or Gravity.END
        windowParams.windowAnimations = R.style.SendMessageDialogAnim
    }

    /**
     * Skipped when there is no activity, because the colour lookup needs requireActivity.
     */
    private fun changeOKState(isInput: Boolean) {
        if (activity == null) {
            return
        }
        if (isInput) {
            keyboardSaveDot?.setBackgroundResource(R.drawable.shape_bg_corners_5dp_color_blue)
            keyboardSaveDot?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.live_white))
        } else {
            keyboardSaveDot?.setBackgroundResource(R.drawable.shape_bg_corners_5dp_color_gray)
            keyboardSaveDot?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.live_black))
        }
    }

    /**
     * Trimming removes every character up to and including a space, control characters too, so "
     * \n" yields false. Null input yields null, which the caller's == true check treats as
     * invalid.
     */
    private fun validateInput(input: String?): Boolean? {
        if (input != null) {
            val trim = input.trim { it <= ' ' }
            return trim.isNotEmpty()
        }
        return null
    }

    override fun setPresenter(presenter: KeyboardInputContract.Presenter?) {
        this.presenter = presenter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter teardown and helper cleanup run after the superclass has been destroyed.
        presenter?.destroy()
        keyboardHelper?.clearMessage()
    }

    companion object {

        /**
         * Argument keys read in initCreate; callers put the input type and the initial text under
         * these names.
         */
        const val INPUT_TYPE = "input_type"
        const val INPUT_MSG = "input_msg"
    }
}
