/*
 * Holds one seek record as four strings (time, result, start and end position) with no setters,
 * and SeekLog writes them to JSON. The constructor replaces the empty defaults, even with null.
 */
package com.ixtavan.dov.media;

public class SeekInfo {
    private String mEndPos = "";
    private String mResult = "";
    private String mStartPos = "";
    private String mTime = "";

    public SeekInfo(String time, String result, String startPos, String endPos) {
        this.mTime = time;
        this.mResult = result;
        this.mStartPos = startPos;
        this.mEndPos = endPos;
    }

    String getTime() {
        return this.mTime;
    }

    String getStartPos() {
        return this.mStartPos;
    }

    String getEndPos() {
        return this.mEndPos;
    }

    String getResult() {
        return this.mResult;
    }
}
