/*
 * A plain settings entry that opens sharing: a menu click calls the listener's navigateToShare,
 * the switch click does nothing, it is never selected and both icon states use one drawable.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.R;

public class ShareMenu extends BaseMenu{

    /**
     * Package-private, so only code in this package can create this entry.
     */
    ShareMenu(Context context){
        super(context);
    }

    @Override
    int getMenuIconId() {
        return R.drawable.live_ic_share_menu;
    }

    @Override
    int getSelectMenuIconId() {
        return R.drawable.live_ic_share_menu;
    }

    @Override
    public void clickMenu() {
        if(mListener != null){
            mListener.navigateToShare();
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
        return "分享";
    }

    @Override
    boolean isSelect() {
        return false;
    }
}
