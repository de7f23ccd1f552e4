/*
 * A quick-reply panel for team mode with its own layout. It holds a background arrow that is
 * shifted horizontally to a given offset, and it plays enter and exit animations.
 */
package com.baijiahulian.live.ui.teamwork.toolbox.quickreply

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.baijiahulian.live.ui.R

class QuickReplyTeamFragment : QuickReplyBaseFragment() {

    companion object instance {
        const val TAG = "QuickReplyTeamFragment"
    }

    private var backgroundArrow: ImageView? = null
    /**
     * The arrow's left margin in pixels. It stays 0 unless setMarginLeft is called before init.
     */
    private var left :Int?=0

    override fun getLayoutId(): Int {
        return R.layout.layout_teamwork_quick_reply_team
    }

    override fun initOtherView() {
        super.initOtherView()
        backgroundArrow = view.findViewById(R.id.quick_reply_bg_arrow)
    }

    /**
     * The base init runs this after initOtherView, so backgroundArrow is already looked up.
     */
    override fun adjustWindow() {
        val params = backgroundArrow?.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = left!!
        backgroundArrow?.layoutParams = params
    }

    override fun onResume() {
        super.onResume()
    }

    fun setMarginLeft(marginLeft:Int){
        this.left = marginLeft
    }

    /**
     * transit and nextAnim are ignored. The enter flag alone chooses the team enter or exit
     * animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter){
            return AnimationUtils.loadAnimation(context,R.anim.teamwork_quick_reply_enter)
        } else {
            AnimationUtils.loadAnimation(context,R.anim.teamwork_quick_reply_exit)
        }
    }
}
