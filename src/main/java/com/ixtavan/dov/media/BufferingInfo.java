/*
 * Records one buffering episode under a handle fixed at construction: start and end timestamps
 * plus start and end info strings, each set and read through plain accessors. Every string field
 * starts empty rather than null, so readers get an empty string until its setter runs.
 */
package com.ixtavan.dov.media;

public class BufferingInfo {
    //句柄
    private long   mHandle     = 0;
    //开始时的时间戳
    private String mStartTime = "";
    //缓冲结束后的时间戳
    private String mEndTime    = "";
    //缓冲时的消耗和缓冲大小
    private String mStartInfo   = "";
    //缓冲结束后的消耗和缓冲大小
    private String mEndInfo     = "";

    public BufferingInfo(long mHandle) {
        this.mHandle = mHandle;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getStartInfo() {
        return mStartInfo;
    }

    public void setStartInfo(String startInfo) {
        this.mStartInfo = startInfo;
    }

    public String getEndInfo() {
        return mEndInfo;
    }

    public void setEndInfo(String endInfo) {
        this.mEndInfo = endInfo;
    }

    public long getHandle() {
        return mHandle;
    }
}
