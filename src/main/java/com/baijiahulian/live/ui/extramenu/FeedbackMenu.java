/*
 * A plain settings entry with no switch that is never shown as selected; a menu click forwards to
 * the listener's onFeedbackClick, and both icon states use the same drawable.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.R;

public class FeedbackMenu extends BaseMenu{

    public FeedbackMenu(Context context){
        super(context);
    }

    @Override
    int getMenuIconId() {
        return R.drawable.live_ic_feedback_menu;
    }

    @Override
    int getSelectMenuIconId() {
        return R.drawable.live_ic_feedback_menu;
    }

    @Override
    public void clickMenu() {
        // Clicks before a listener is set do nothing.
        if(mListener != null){
            mListener.onFeedbackClick();
        }
    }

    @Override
    public int getType() {
        return SettingItemType.Without_Switch_Button.getType();
    }

    @Override
    public void clickSwitch() {

    }

    @Override
    String getMenuTitle() {
        return "反馈";
    }

    @Override
    boolean isSelect() {
        return false;
    }
}
