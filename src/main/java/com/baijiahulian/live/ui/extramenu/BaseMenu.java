/*
 * Base for the extra-menu setting rows. Each subclass supplies a title, icons, a selected state
 * and a row type, and sends clickMenu or clickSwitch to the LiveRoomRouterListener set here.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;

public abstract class BaseMenu {
    Context mContext;
    /**
     * Null until setMenuActionListener runs, so subclasses must null-check it before calling it.
     */
    LiveRoomRouterListener mListener;

    BaseMenu(Context context) {
        mContext = context;
    }

    public void setMenuActionListener(LiveRoomRouterListener menuActionListener) {
        mListener = menuActionListener;
    }

    abstract int getMenuIconId();

    abstract String getMenuTitle();

    abstract int getSelectMenuIconId();

    abstract public void clickMenu();

    abstract public void clickSwitch();

    abstract boolean isSelect();

    abstract public int getType();
}
