/*
 * Switch-style setting item that sends a toggle to the listener's changeEyeCareStatus and then
 * flips its own stored state. After that, isSelect reports the requested value, and the open and
 * close drawables show the two states.
 */
package com.zenberix.playback.setting.SettingItems;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.GTConstants;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

public class EyeCareMenu extends BaseMenu {

    private boolean isSelect;

    public EyeCareMenu(Context context, boolean isSelect) {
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
            // The inverted state goes under "bool_data_1", while "bool_data_2" is always sent as
            // false from here.
            bundle.putBoolean("bool_data_1", !isSelect);
            bundle.putBoolean("bool_data_2", false);
            ((ControllerComponent) mListener).changeEyeCareStatus(bundle);
            // The flip happens after the listener call and only when a listener is set. With no
            // listener, a switch click changes nothing.
            isSelect = !isSelect;
        }
    }

    @Override
    public int getType() {
        return GTConstants.SettingItemType.With_Switch_Button.getType();
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_gt_ic_eye_care_close;
    }

    @Override
    public int getSelectMenuIconId() {
        return R.drawable.wzzb_gt_ic_eye_care_open;
    }


    @Override
    public String getMenuTitle() {
        return "护眼模式";
    }
}
