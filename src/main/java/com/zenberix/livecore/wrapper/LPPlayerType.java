/*
 * Names the four media engines a room can use, each with an integer code.
 */
package com.zenberix.livecore.wrapper;

public enum  LPPlayerType {

    AV_SDK(0),
    XStream_SDK(1),
    TRTC_SDK(2),
    VOD_SDK(3);

    private int type;

    public int getType() {
        return type;
    }

    LPPlayerType(int type) {
        this.type = type;
    }

    /**
     * Maps 1, 2 and 3 to their types; any other value, such as 0, -1 or 7, gives AV_SDK.
     */
    public static LPPlayerType from(int index) {
        if (index == 1) {
            return XStream_SDK;
        }
        if (index == 2) {
            return TRTC_SDK;
        }
        if (index == 3) {
            return VOD_SDK;
        }
        return AV_SDK;
    }
}
