package com.ixtavan.dov.media;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The error reports of one handle, at most capacity of them: when full, the middle entry is
 * dropped so the first and the latest errors remain. Written as a JSON array.
 */
public class ErrorLog implements BaseLog {
    private final int mCapacity;
    private final List<String[]> mErrors = new LinkedList<>();
    private final Lock mLock = new ReentrantLock();

    public ErrorLog(int capacity) {
        mCapacity = capacity;
    }

    @Override
    public void addLog(int opt, String info) {
        mLock.lock();
        if (mErrors.size() >= mCapacity) {
            mErrors.remove(mCapacity >> 1);
        }
        mErrors.add(new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(opt), info});
        mLock.unlock();
    }

    @Override
    public String getName() {
        return "err";
    }

    @Override
    public void getLogContent(StringBuilder sb) {
        sb.append("[");
        mLock.lock();
        boolean first = true;
        for (String[] error : mErrors) {
            if (!first) {
                sb.append(",");
            }
            first = false;
            sb.append("{\"t\":\"").append(error[0]).append("\"");
            sb.append(",\"k\":\"").append(error[1]).append("\"");
            sb.append(",\"v\":\"").append(error[2]).append("\"}");
        }
        mLock.unlock();
        sb.append("]");
    }
}
