/*
 * Setting item without a switch whose click forwards to the listener's shareOption when a listener
 * is set. The switch handler is empty, isSelect is always false and getSelectMenuIconId returns 0.
 */
package com.zenberix.playback.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.GTConstants;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;

public class ShareMenu extends BaseMenu {
    public ShareMenu(Context context) {
        super(context);
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public void clickMenu() {
        // A null listener makes the click a no-op.
        if (mListener != null)
            ((ControllerComponent) mListener).shareOption();
    }

    @Override
    public void clickSwitch() {

    }

    @Override
    public int getType() {
        return GTConstants.SettingItemType.Without_Switch_Button.getType();
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_share;
    }

    @Override
    public int getSelectMenuIconId() {
        return 0;
    }

    @Override
    public String getMenuTitle() {
        return "分享";
    }
}
