/*
 * Keeps a bounded, lock-guarded list of seek records built from events 46 and 49 and writes them
 * as JSON objects. Other codes are ignored, and getName returns null.
 */
package com.ixtavan.dov.media;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SeekLog implements BaseLog {
    private int mCapacity = 16;
    private List<SeekInfo> mInfos = new LinkedList<>();
    private Lock mLock = new ReentrantLock();

    public SeekLog(int capacity) {
        this.mCapacity = capacity;
    }

    /**
     * Once the list holds more than mCapacity entries, the entry at index mCapacity/2 is removed
     * before adding. This keeps the oldest half and drops entries from the middle; with capacity
     * 16 the list peaks at 17 entries.
     */
    private void append(SeekInfo info) {
        this.mLock.lock();
        if (this.mInfos.size() > this.mCapacity) {
            this.mInfos.remove(this.mCapacity >> 1);
        }
        this.mInfos.add(info);
        this.mLock.unlock();
    }

    /**
     * The fields are result|start|end. Three or more fields fill all three; two leave end empty; a
     * single field is taken as the start with an empty result. The time is the current wall-clock
     * milliseconds.
     */
    private void parseLogInfo(String resInfo) {
        String[] infos = resInfo.split("\\|");
        if (infos.length >= 3) {
            append(new SeekInfo(String.valueOf(System.currentTimeMillis()), infos[0], infos[1], infos[2]));
        } else if (infos.length == 2) {
            append(new SeekInfo(String.valueOf(System.currentTimeMillis()), infos[0], infos[1], ""));
        } else {
            append(new SeekInfo(String.valueOf(System.currentTimeMillis()), "", infos[0], ""));
        }
    }

    @Override // com.ixtavan.dov.media.BaseLog
    public void addLog(int opt, String info) {
        if (opt != 49) {
            if (opt == 46) {
                parseLogInfo(info);
                return;
            }
            return;
        }
        parseLogInfo(info);
    }

    @Override // com.ixtavan.dov.media.BaseLog
    public String getName() {
        return null;
    }

    @Override // com.ixtavan.dov.media.BaseLog
    public void getLogContent(StringBuilder builder) {
        int initSize = builder.length();
        this.mLock.lock();
        for (SeekInfo info : this.mInfos) {
            if (builder.length() != initSize) {
                builder.append(",");
            }
            builder.append("{");
            builder.append("\"t\":\"").append(info.getTime()).append("\"");
            builder.append(",\"r\":\"").append(info.getResult()).append("\"");
            builder.append(",\"sp\":\"").append(info.getStartPos()).append("\"");
            builder.append(",\"ep\":\"").append(info.getEndPos()).append("\"");
            builder.append("}");
        }
        this.mLock.unlock();
    }
}
