/*
 * Builds the more-menu entries in a fixed order. The eye item's selected flag comes from the
 * stored eye-care value and the disturb item's from the caller. The three mutable support flags
 * decide whether the share, screencast guide and customer-phone entries appear, so they must be
 * set before the list is built.
 */
package com.valravia.android.zenberix.common.menu.more

import android.content.Context

import com.valravia.android.zenberix.common.menu.eye.FlowHelper
import com.valravia.android.zenberix_basesdk.R

object MenuFactory {

    var isSupportShare: Boolean = true
    var isSupportAirPlay: Boolean = true
    var isSupportCallServicePhone: Boolean = true

    /**
     * Ids that MenuMoreDialog switches on to route clicks, independent of where an item sits in
     * the list.
     */
    const val MENU_ITEM_EYE: Int = 1
    const val MENU_ITEM_DISTURB: Int = 2
    const val MENU_ITEM_SHARE: Int = 3
    const val MENU_ITEM_SCREENCAST: Int = 4
    const val MENU_ITEM_FEEDBACK: Int = 5
    const val MENU_ITEM_CUSTOMER: Int = 6


    /**
     * With every flag true the list has six items; with isSupportShare and
     * isSupportCallServicePhone false it has four: eye, disturb, screencast, feedback.
     */
    fun createLiveFlowMenuList(context: Context, isNoDisturb: Boolean): List<MenuItem> {
        val isEyeCare: Boolean = FlowHelper.isEyeCare(context)
        val itemList = ArrayList<MenuItem>()
        val eyeItem = MenuItem(R.drawable.selector_flow_menu_eyecare_status, "护眼模式", MENU_ITEM_EYE, isEyeCare)
        val disturbItem = MenuItem(R.drawable.selector_flow_menu_disturb_status, "免打扰", MENU_ITEM_DISTURB, isNoDisturb)
        val shareItem = MenuItem(R.drawable.ic_flow_menu_share, "分享", MENU_ITEM_SHARE, false)
        val screencastItem = MenuItem(R.drawable.ic_flow_menu_castscreen, "投屏指南", MENU_ITEM_SCREENCAST, false)
        val feedbackItem = MenuItem(R.drawable.ic_flow_menu_feedback, "反馈", MENU_ITEM_FEEDBACK, false)
        val customerItem = MenuItem(R.drawable.ic_flow_menu_customer, "客服电话", MENU_ITEM_CUSTOMER, false)
        itemList.add(eyeItem)
        itemList.add(disturbItem)
        if (isSupportShare)
            itemList.add(shareItem)
        if (isSupportAirPlay)
            itemList.add(screencastItem)
        itemList.add(feedbackItem)


        if (isSupportCallServicePhone)
            itemList.add(customerItem)
        return itemList
    }
}
