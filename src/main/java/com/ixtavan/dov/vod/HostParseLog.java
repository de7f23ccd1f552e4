/*
 * Keeps a bounded, lock-guarded list of DNSLog entries and renders it as a {"parses":[...]}
 * string.
 */
package com.ixtavan.dov.vod;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class HostParseLog {
    private LinkedList<DNSLog> mDNSLogs = new LinkedList<>();
    private ReentrantLock    mLock = new ReentrantLock();

    /**
     * Returns the entry with the given handle, or null when none matches.
     */
    public DNSLog last(long handle)
    {
        if (mDNSLogs.size() <= 0) return null;

        mLock.lock();
        DNSLog log = null;
        try {
            log = mDNSLogs.getLast();
        }
        catch (Exception ignored){}

        mLock.unlock();

        // The newest entry is checked first; the whole list is scanned under the lock only when
        // its handle differs.
        if (log != null && log.getHandle() == handle) return log;

        mLock.lock();

        for (DNSLog dl : mDNSLogs)
        {
            if (dl.getHandle() == handle) {
                mLock.unlock();
                return dl;
            }
        }

        mLock.unlock();
        return null;
    }

    public void append(DNSLog log)
    {
        mLock.lock();

        // Once 12 entries are held, the one at index 5 is dropped before adding. The five oldest
        // stay, newer ones roll over, and the list never exceeds 12.
        if (mDNSLogs.size() >= 12) {
            mDNSLogs.remove(5);
        }
        mDNSLogs.add(log);
        mLock.unlock();
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(1024);
        getString(buf);
        return buf.toString();
    }

    public void getString(StringBuilder out)
    {
        out.append("{\"parses\":[");
        // A comma is written only once something follows the opening bracket.
        int len = out.length();
        mLock.lock();

        for (DNSLog log : mDNSLogs)
        {
            if (out.length() != len)
                out.append(',');
            log.getLogContent(out);
        }

        mLock.unlock();
        out.append("]}");
    }
}
