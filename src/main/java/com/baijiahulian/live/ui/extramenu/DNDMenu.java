/*
 * Do-not-disturb switch row. It holds the on/off state passed at construction, and a switch tap
 * asks the router listener to change the mode to the opposite value. It has no row-tap action.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.R;

public class DNDMenu extends BaseMenu {
    private boolean isSelect;

    public DNDMenu(Context context, boolean isSelect) {
        super(context);
        this.isSelect = isSelect;
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.live_ic_do_not_disturb;
    }

    @Override
    public int getSelectMenuIconId() {
        // There is no separate selected icon; 0 is returned in its place.
        return 0;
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
            // Sends the toggled value, for example true for a row built with false. The field
            // itself stays as it was built.
            mListener.changeDNDModeStatus(!isSelect);
        }
    }

    @Override
    public int getType() {
        return SettingItemType.With_Switch_Button.getType();
    }

    @Override
    public String getMenuTitle() {
        return "上课勿扰";
    }
}
