/*
 * Base for logs tied to a handle; it stamps the creation time in milliseconds and renders toString
 * through the subclass's getLogContent.
 */
package com.ixtavan.dov.media;

public abstract class HandleLog implements BaseLog {
    protected HandleLog(long handle) {
        mHandle = handle;
        mCreateTime = System.currentTimeMillis();
    }

    protected long getHandle() {
        return mHandle;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        getLogContent(sb);
        return sb.toString();
    }

    /**
     * Does nothing by default.
     */
    public void append(HandleLog log) {

    }

    protected long mCreateTime;
    protected long mHandle;
}
