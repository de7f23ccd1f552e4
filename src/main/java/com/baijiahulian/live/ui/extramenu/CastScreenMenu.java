/*
 * Plain row without a switch for the cast-screen guide. A row tap calls the router listener's
 * onCastScreen. The same drawable serves as both the normal and the selected icon.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.R;

public class CastScreenMenu extends BaseMenu {
    /**
     * No code in this class assigns this field, so isSelect() always returns false.
     */
    private boolean isSelect;

    /**
     * Package-private, so only code in this package can create the row.
     */
    CastScreenMenu(Context context) {
        super(context);
    }

    @Override
    int getMenuIconId() {
        return R.drawable.live_ic_cast_screen;
    }

    @Override
    int getSelectMenuIconId() {
        return R.drawable.live_ic_cast_screen;
    }

    @Override
    public void clickMenu() {
        if (mListener != null) {
            mListener.onCastScreen();
        }
    }

    @Override
    boolean isSelect() {
        return isSelect;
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
        return "投屏指南";
    }
}
