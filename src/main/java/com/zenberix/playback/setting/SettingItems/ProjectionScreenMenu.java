/*
 * Setting item without a switch that, on click, opens the projection screen dialog through the
 * listener. It passes along the window width given to the constructor. Both icon getters return
 * the same drawable.
 */
package com.zenberix.playback.setting.SettingItems;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.GTConstants;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

public class ProjectionScreenMenu extends BaseMenu {

    private int windowParamsWidth;

    public ProjectionScreenMenu(Context context, int windowParamsWidth) {
        super(context);
        this.windowParamsWidth = windowParamsWidth;
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public void clickMenu() {
        // This click has no listener check, so setMenuActionListener must have been called before
        // clickMenu runs.
        Bundle bundle = BundlePool.obtain();
        // The width captured at construction is sent under "int_data" in a pooled bundle.
        bundle.putInt("int_data", windowParamsWidth);
        ((ControllerComponent) mListener).showProjectionScreenDialog(bundle);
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
        return R.drawable.wzzb_setting_ic_touping;
    }

    @Override
    public int getSelectMenuIconId() {
        return R.drawable.wzzb_setting_ic_touping;
    }

    @Override
    public String getMenuTitle() {
        return "投屏指南";
    }
}
