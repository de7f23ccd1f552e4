/*
 * Two row kinds for settings menus, with int codes 0 (no switch) and 1 (switch).
 */
package com.baijiahulian.live.ui.extramenu;

public enum SettingItemType {
    Without_Switch_Button(0),With_Switch_Button(1);

    private int type;

    SettingItemType(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }
}
