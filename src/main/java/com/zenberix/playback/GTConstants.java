/*
 * Defines a setting-item type enum whose two constants each carry an int code, 0 without a switch
 * button and 1 with one.
 */
package com.zenberix.playback;

public class GTConstants {

    public enum SettingItemType {
        Without_Switch_Button(0),
        With_Switch_Button(1);

        private int type;

        SettingItemType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
