/*
 * Resizes a dialog window so its content stays visible while the soft keyboard is open. A global
 * layout listener records the highest and lowest bottom edge of the window's visible frame and
 * takes their gap as the keyboard height. When the keyboard first starts to open, a delayed check
 * runs on the main looper and turns the fix on only if the frame still differs from the
 * closed-keyboard bottom. The check's result is saved in shared preferences and can block later
 * delayed checks. fixKeyBoard attaches the listener, and clearMessage removes it along with any
 * pending check.
 */
package com.valravia.android.zenberix_basesdk.util

import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.valravia.android.zenberix.common.support.rock.LiveInjectRockManager
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import java.lang.ref.WeakReference

/**
 *
 * 软键盘弹出时 修复键盘高度
 * @see dialogFragment 弹窗
 * @see contentView 弹窗根view
 * @see targetHeight 设置目标高度，不设置按当前高度设
 */
class KeyboardHelper(
    dialogFragment: DialogFragment?,
    contentView: View?,
    targetHeight: Int?) {

    companion object {
        private const val TAG = "KeyboardHelper"
        // 默认延迟校验时间
        private const val KEYBOARD_DEFAULT_TIME = 500L
        /**
         * The stored value is DOUBLE_CHECK_TRUE or DOUBLE_CHECK_FALSE. It reads as
         * DOUBLE_CHECK_NONE if no check has been saved yet.
         */
        private const val KEY_KEYBOARD_DOUBLE_CHECK = "key_keyboard_double_check"
        // 第二次校验高度 得出判断
        private const val MSG_CORRECT_HEIGHT = 105
        // 无
        private const val DOUBLE_CHECK_NONE = "0"
        // 校验 true 证明不正确的键盘高度
        private const val DOUBLE_CHECK_TRUE = "3"
        // 校验 false 证明正常
        private const val DOUBLE_CHECK_FALSE = "4"
    }

    // 开关
    private var isFixKeyBoard: Boolean?=null
        /**
         * Starts as null and is set to true only in handleCorrectHeight, so no resizing happens
         * until a delayed check finds a mismatch.
         */
        private set
    // 是否延迟校验
    private var isDelayCheck = false
    // 记录 usable高度，用于双重校验
    private var mUsableHeightPre = 0
    /**
     * The bottom edge seen with the keyboard closed, which the delayed check compares against.
     */
    private var mDoubleCheckPre = 0
    /**
     * The bottom edge from the previous layout pass, captured before mUsableHeightPre is updated.
     */
    private var doubleUsableHeightNow = 0
    // 键盘最大高度
    private var mKeyBoardHeight = 0
    // 目标高度
    var mTargetHeight = 0

    // 可见区域底部的最大值和最小值
    private var mFixMaxBottom = -1
    /**
     * -1 means no value has been measured yet.
     */
    private var mFixMinBottom = -1
    // 延时校验时间
    private val mDelayTime = run {
            // If reading the remote delay throws, the 500 ms default is kept.
            var delayTime = KEYBOARD_DEFAULT_TIME
            try {
                delayTime = LiveInjectRockManager.keyboardDelayTime.toLong()
            } catch (e: Exception) {
            }
            delayTime
    }
    /**
     * Weak references let the dialog and its view be collected while this helper still exists.
     */
    private var mDialogFragment: WeakReference<DialogFragment>? = WeakReference(dialogFragment)
    private var mContentView: WeakReference<View>? = null
    private var mCorrectHandler = CorrectHandler(this)

    init {
        if (contentView != null) {
            mContentView = WeakReference(contentView)
        }
        // A null or non-positive target leaves 0, so the first layout pass uses the content view's
        // height instead.
        if ((targetHeight ?: 0) > 0) {
            mTargetHeight = targetHeight ?: 0
        }
    }

    private val mGlobalLayoutListener = object :ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            val rect = Rect()
            val contentView = getContentView()
            contentView?.getWindowVisibleDisplayFrame(rect)
            val currentUsableHeight = rect.bottom
            // 理想最大值 键盘收起的
            if (currentUsableHeight > mFixMaxBottom) {
                mFixMaxBottom = currentUsableHeight
            }
            // 理想最小值 键盘弹出的
            if (mFixMinBottom == -1 || currentUsableHeight < mFixMinBottom) {
                mFixMinBottom = currentUsableHeight
            }
            // For example, a closed bottom of 2000 and an open bottom of 1200 give a keyboard
            // height of 800. Taking the max means a later smaller gap never lowers it.
            mKeyBoardHeight = Math.max(mKeyBoardHeight, mFixMaxBottom - mFixMinBottom)
            if (mTargetHeight == 0) {
                mTargetHeight = getContentView()?.height ?: 0
            }
            // 处理键盘延迟校验
            if (!isDelayCheck && mUsableHeightPre == mFixMaxBottom
                && mUsableHeightPre > currentUsableHeight && LiveInjectRockManager.isFixKeyBoardDelay) {
                // The previous pass sat at the closed maximum and this one is lower, so the
                // keyboard is opening. isDelayCheck is never reset, so this runs at most once per
                // helper.
                isDelayCheck = true
                //    回调里第一次来的高就是收起的 同时是 real
                mDoubleCheckPre = mUsableHeightPre
                val context = getContentView()?.context?.applicationContext

                //  上次校验失败 不再进入延迟
                val checkType = SharedPreferencesUtil.getInstance().getString(context, KEY_KEYBOARD_DOUBLE_CHECK,DOUBLE_CHECK_NONE)

                // A saved "correct" result skips the delayed check, unless the always-check switch
                // is on.
                if(!TextUtils.equals(checkType, DOUBLE_CHECK_FALSE) || LiveInjectRockManager.isFixKeyBoardDoubleAlways){
                    mCorrectHandler.sendEmptyMessageDelayed(MSG_CORRECT_HEIGHT, mDelayTime)
                }
            }
            doubleUsableHeightNow = mUsableHeightPre

            //保证只有当布局发生变化时才修正
            if (currentUsableHeight != mUsableHeightPre) {
                if (isFixKeyBoard == true) {
                    correctHeight(currentUsableHeight)
                }
                // 记录当前可用高度
                mUsableHeightPre = currentUsableHeight
            }
        }
    }
    private fun handleCorrectHeight(){
        if(checkSafeAction()){
            val rect = Rect()
            getContentView()?.getWindowVisibleDisplayFrame(rect)
            val currentUsableHeight = rect.bottom
            // 延迟回调这里的高度和收起时的高度不同，证明不正常
            if (currentUsableHeight != mDoubleCheckPre && doubleUsableHeightNow == mFixMaxBottom){
                LiveLog.record(TAG, "isFixKeyBoard-double-check")
                isFixKeyBoard = true
                correctHeight(currentUsableHeight)
            }
            // Saves FALSE when the frame matched the closed bottom after the delay, and TRUE
            // otherwise.
            SharedPreferencesUtil.getInstance().putData(getContentView()?.context?.applicationContext,KEY_KEYBOARD_DOUBLE_CHECK, if(currentUsableHeight==mDoubleCheckPre) DOUBLE_CHECK_FALSE else DOUBLE_CHECK_TRUE)
        }
    }

    constructor(dialogFragment: DialogFragment?, targetHeight: Int?) : this(dialogFragment, null, targetHeight)

    constructor(dialogFragment: DialogFragment?, contentView: View?): this(dialogFragment, contentView, null)

    /**
     * Posts to the main looper and holds the helper weakly, so a pending message does not keep it
     * alive.
     */
    private class CorrectHandler(helper:KeyboardHelper): Handler(Looper.getMainLooper()){
        private var mCorrectHelper:WeakReference<KeyboardHelper>? = WeakReference(helper)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what == MSG_CORRECT_HEIGHT){
                mCorrectHelper?.get()?.handleCorrectHeight()
            }
        }
    }

    fun fixKeyBoard() {
        if (LiveInjectRockManager.isFixKeyBoard) {
            // Registers the listener only when the remote switch is on. Resizing still waits for
            // isFixKeyBoard.
            getContentView()?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)
        }
    }

    /**
     * 根据当前可用高度修改dialog高度
     *
     * @param usableHeightNow dialog可用高度
     */
    private fun correctHeight(usableHeightNow: Int) {
        if (mTargetHeight <= 0) {
            return
        }
        // Example: target 600, keyboard 800, and bottom 1200 below a maximum of 2000 give a height
        // of 1400. At or above the maximum, the plain target is restored.
        if (usableHeightNow < mFixMaxBottom && mKeyBoardHeight > 0) {
            //键盘弹出，目标高度加上键盘最大高度
            correctTargetHeight(mTargetHeight + mKeyBoardHeight)
        } else if (usableHeightNow >= mFixMaxBottom) {
            correctTargetHeight(mTargetHeight)
        }
    }

    /**
     * 设置目标高度
     */
    fun correctTargetHeight(targetHeight:Int){
        // Writes the height into the dialog window's attributes. It does nothing if the fragment,
        // dialog or window is gone.
        if(isFixKeyBoard==true && targetHeight > 0){
            //已修复，修改dialog高度
            val currentFragment = mDialogFragment?.get()
            var params = currentFragment?.dialog?.window?.attributes
            params?.height = targetHeight
            currentFragment?.dialog?.window?.attributes = params
        }
    }

    fun clearMessage(){
        // Cancels any pending delayed check. The listener removal is guarded for API 16 and up.
        mCorrectHandler.removeCallbacksAndMessages(null)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            getContentView()?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        }
    }

    private fun getContentView(): View? {
        // The explicitly passed view takes priority, with the fragment's view as a fallback.
        return mContentView?.get() ?: mDialogFragment?.get()?.view
    }
    private fun checkSafeAction(): Boolean {
        val mDialog = mDialogFragment?.get()
        val mActivity = mDialog?.context
        // Returns true only on API 17 and up, when the context is a FragmentActivity that is
        // neither finishing nor destroyed and the fragment is not detached.
        if (mActivity is FragmentActivity){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !mActivity.isFinishing && !mActivity.isDestroyed && mDialog.isDetached.not()
            }
        }
        return false
    }
}
