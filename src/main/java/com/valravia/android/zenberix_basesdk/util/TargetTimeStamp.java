/*
 * Mutable holder pairing a string tag with a long time, which stays 0 until setTime is called.
 */
package com.valravia.android.zenberix_basesdk.util;

public class TargetTimeStamp {

    private String mTag;

    private long mTime;

    public TargetTimeStamp(String tag) {
        mTag = tag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getTag() {
        return mTag;
    }

    public long getTime() {

        return mTime;
    }



}
