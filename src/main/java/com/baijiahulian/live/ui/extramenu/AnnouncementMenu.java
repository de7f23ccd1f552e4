/*
 * Settings-list row with a fixed announcement title and no icons. It is typed as a switch row, so
 * only its switch tap does anything: it asks the router listener to open the announcement screen.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

public class AnnouncementMenu extends BaseMenu {
    public AnnouncementMenu(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        // ExtraMenuDialog.onItemClick returns early for switch-type rows, so clickMenu is never
        // reached from a row tap.
        return SettingItemType.With_Switch_Button.getType();
    }

    @Override
    public void clickSwitch() {
        if (mListener != null) {
            mListener.navigateToAnnouncement();
        }
    }

    @Override
    public void clickMenu() {

    }

    @Override
    int getMenuIconId() {
        return 0;
    }

    @Override
    String getMenuTitle() {
        return "公告";
    }

    @Override
    int getSelectMenuIconId() {
        return 0;
    }

    @Override
    boolean isSelect() {
        return false;
    }
}
