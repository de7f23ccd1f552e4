/*
 * Switch row for cast-screen mode. It keeps the state it was built with, and a switch tap asks the
 * router listener for the opposite state. For example, a row built with true requests
 * setCastScreenMode(false). A row tap does nothing.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.R;

public class CastScreenModeMenu extends BaseMenu {
    private boolean isSelect;

    public CastScreenModeMenu(Context context, boolean isSelect) {
        super(context);
        this.isSelect = isSelect;
    }

    @Override
    int getMenuIconId() {
        return R.drawable.live_ic_cast_screen_mode;
    }

    @Override
    int getSelectMenuIconId() {
        return R.drawable.live_ic_cast_screen_mode;
    }

    @Override
    boolean isSelect() {
        return isSelect;
    }

    @Override
    public int getType() {
        return SettingItemType.With_Switch_Button.getType();
    }

    @Override
    public void clickSwitch() {
        if (mListener != null) {
            // The field is not flipped here, so the row shows a new state only when a new instance
            // is built with it.
            mListener.setCastScreenMode(!isSelect);
        }
    }

    @Override
    public void clickMenu() {

    }

    @Override
    String getMenuTitle() {
        return "投屏模式";
    }
}
