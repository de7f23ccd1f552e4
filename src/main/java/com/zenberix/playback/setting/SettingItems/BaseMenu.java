/*
 * Abstract setting-menu item that holds a context and an action listener. Subclasses supply the
 * switch state, click handling, item type, icons and title. Their click handlers reach the
 * listener set through setMenuActionListener.
 */
package com.zenberix.playback.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.ui.listener.IComponent;

public abstract class BaseMenu {
    Context mContext;
    IComponent mListener;

    BaseMenu(Context context) {
        this.mContext = context;
    }

    public void setMenuActionListener(IComponent listener) {
        this.mListener = listener;
    }

    //开关状态
    public abstract boolean isSelect();

    //点击选项
    public abstract void clickMenu();

    //开关状态改变
    public abstract void clickSwitch();

    public abstract int getType();

    //图标
    public abstract int getMenuIconId();

    //开启状态的图标
    public abstract int getSelectMenuIconId();

    public abstract String getMenuTitle();

}
