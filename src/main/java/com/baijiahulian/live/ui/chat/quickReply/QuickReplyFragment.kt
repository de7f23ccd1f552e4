/*
 * Shows a panel of quick reply strings next to the chat area and sends the tapped one through the
 * presenter. The host first stores margins with setQuickReplySpace, then init places the panel
 * from them and wires item taps to sendMsg and then hideQuickReplyFragment. onResume fills the
 * list once per fragment life, and onDestroy recycles the list and clears the flag so a new
 * instance loads again.
 */
package com.baijiahulian.live.ui.chat.quickReply

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.utils.DisplayUtils
import com.baijiahulian.live.ui.utils.QuickSendController
import com.baijiahulian.live.ui.utils.QuickSendText
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment

class QuickReplyFragment: BaseFragment(), QuickReplyContract.View {

    private var presenter: QuickReplyContract.Presenter? = null
    private var quickReplyView: RelativeLayout? = null
    private var quick: QuickSendText? = null
    private var quickText: LinearLayout? = null
    /**
     * Guards onResume so the replies are added only once, not on every resume.
     */
    private var isFirstLoad: Boolean = true

    private var activityRightMargin = 0
    private var chatWidth = 0
    private var activityBottomMargin = 0

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        quickReplyView = view.findViewById(R.id.fragment_quick_reply_ll)
        quickText = view.findViewById(R.id.fragment_quick_reply_text)
        quick = QuickSendText(context, quickText)
        quick?.removeAllChildViews()
        quick?.setIsRankView(true)
        quick?.setOnItemClickListener(object : QuickSendController.OnItemClickListener {
            override fun onItemClick(msg: String) {
                presenter?.sendMsg(msg)
                presenter?.hideQuickReplyFragment()
            }
        })

        // The margins are read here only, so setQuickReplySpace must run before init or its values
        // are ignored; for example, right margin 20, width 300 and 111dp as 222px give a right
        // margin of 98.
        val params = quickReplyView?.layoutParams as ConstraintLayout.LayoutParams
        // Offsetting by the chat width less 111dp places the panel's right edge inside the chat
        // column.
        params.rightMargin = activityRightMargin + chatWidth - DisplayUtils.dip2px(context, 111f)
        params.bottomMargin = activityBottomMargin + DisplayUtils.dip2px(context, 39f)
        quickReplyView?.layoutParams = params
    }

    override fun onResume() {
        super.onResume()
        // Later resumes skip this, so the list is not filled twice.
        if (!isFirstLoad) return
        isFirstLoad = false
        quick?.addView(presenter?.getShortReplyString()?.toList())
    }


    override fun setPresenter(presenter: QuickReplyContract.Presenter) {
        this.presenter = presenter
    }

    override fun getLayoutId() = R.layout.fragment_quick_reply

    override fun onDestroy() {
        super.onDestroy()
        // Resetting the flag lets a reused instance fill the list again on its next resume.
        quick?.recycle()
        isFirstLoad = true
    }

    /**
     * Only stores the values; init applies them to the layout.
     */
    fun setQuickReplySpace(rightMargin: Int, rightWidth: Int, bottomMargin: Int) {
        activityRightMargin = rightMargin
        chatWidth = rightWidth
        activityBottomMargin = bottomMargin
    }

    companion object instance {
        const val TAG = "QuickReplyFragment"
    }
}
