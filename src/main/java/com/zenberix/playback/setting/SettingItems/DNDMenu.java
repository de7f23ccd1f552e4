/*
 * Switch-style setting item whose on/off state is fixed at construction. Toggling the switch asks
 * the listener, cast to ControllerComponent, to run changeDNDModeStatus with the inverted state.
 */
package com.zenberix.playback.setting.SettingItems;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.GTConstants;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

public class DNDMenu extends BaseMenu {
    private boolean isSelect;

    public DNDMenu(Context context, boolean isSelect) {
        super(context);
        this.isSelect = isSelect;
    }

    @Override
    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public void clickMenu() {

    }

    @Override
    public void clickSwitch() {
        if (mListener != null) {
            Bundle bundle = BundlePool.obtain();
            // The request carries the opposite of the stored state under "bool_data", so a menu
            // built with false asks for true. This class does not change isSelect itself.
            bundle.putBoolean("bool_data", !isSelect);
            ((ControllerComponent) mListener).changeDNDModeStatus(bundle);
        }
    }

    @Override
    public int getType() {
        return GTConstants.SettingItemType.With_Switch_Button.getType();
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_ic_do_not_disturb;
    }

    @Override
    public int getSelectMenuIconId() {
        // Returns 0, so no separate icon resource is given for the on state.
        return 0;
    }

    @Override
    public String getMenuTitle() {
        return "上课免打扰";
    }
}
