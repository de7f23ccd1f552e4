/*
 * A log node that owns a bounded list of child HandleLog entries and writes them out as JSON-style
 * fragments. append and remove edit the list and getLogContent walks it, each while holding the
 * same ReentrantLock, so edits and serialization do not interleave.
 */
package com.ixtavan.dov.media;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 包含 logHandle的日志.
 */
public abstract class ContainerLog extends HandleLog {
    protected int           mMaxChildNum;
    protected List<HandleLog>  mChilds = new LinkedList<HandleLog>();
    private ReentrantLock mLock = new ReentrantLock();
    protected ContainerLog(long handle, int maxChild) {
        super(handle);
        mMaxChildNum  = maxChild;
    }

    @Override
    public void append(HandleLog logHandle) {
        mLock.lock();
        // When full, the element at index max/2 is dropped instead of the oldest; with a limit of
        // 10, index 5 goes, keeping the first five and the newest entries.
        if ( mChilds.size() >= mMaxChildNum) {
            mChilds.remove(mMaxChildNum >> 1);
        }
        mChilds.add(logHandle);
        mLock.unlock();
    }
    protected void remove(String handlestr) {
        if ( handlestr == null ) {
            return;
        }
        try {
            // The handle arrives as decimal text; a non-numeric string throws before the lock is
            // taken and is only logged. Only the first matching child is removed, and the loop
            // exits straight after removal.
            long h = Long.parseLong(handlestr);
            mLock.lock();
            for(HandleLog handle : mChilds) {
                if(handle.getHandle() == h) {
                    mChilds.remove(handle);
                    break;
                }
            }
            mLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void getLogContent(StringBuilder content) {
        // Comparing against the starting length puts a comma before every child except the first,
        // giving {"a":...},{"b":...}.
        int orgSize = content.length();

        mLock.lock();
        for(HandleLog handle : mChilds) {
            if ( content.length() != orgSize) {
                content.append(',');
            }
            content.append("{\"");
            content.append(handle.getName());
            content.append("\":");

            handle.getLogContent(content);
            content.append("}");
        }
        mLock.unlock();
    }
}
