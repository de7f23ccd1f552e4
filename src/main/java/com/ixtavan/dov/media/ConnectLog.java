/*
 * Records the connections of one transfer under a lock, so addLog and getLogContent can be called
 * from different threads. addLog starts a new entry on each connect report, or when no entry
 * exists yet, then stores the report's value in the matching field of that entry. getLogContent
 * appends the entries as JSON objects separated by commas, with no surrounding brackets, after
 * whatever the builder already holds.
 */
package com.ixtavan.dov.media;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The HTTP connections of one transfer. Each connect report (39) opens a new ConnectInfo, and the
 * request and response reports that follow fill it. At most capacity connections are kept: when
 * full, the middle one is dropped. Written as bare comma-separated objects.
 */
public class ConnectLog implements BaseLog {
    /**
     * The upper bound on kept entries; eviction removes the entry at index capacity / 2.
     */
    private final int mCapacity;
    private final List<ConnectInfo> mConnects = new LinkedList<>();
    private final Lock mLock = new ReentrantLock();
    /**
     * The entry that non-connect reports fill; it is always the entry added last.
     */
    private ConnectInfo mCurrent;

    public ConnectLog(int capacity) {
        mCapacity = capacity;
    }

    @Override
    public void addLog(int opt, String info) {
        mLock.lock();
        // A report that arrives before any connect still gets an entry, so mCurrent is never null
        // in the switch below.
        if (opt == PlayerLogFactory.FFP_REPORT_HTTP_CONNECT || mCurrent == null) {
            if (mConnects.size() >= mCapacity) {
                // Example: with capacity 8 and 8 entries, index 4 (the fifth entry) is removed, so
                // the oldest and newest entries remain. The new entry then brings the count back
                // to 8.
                mConnects.remove(mCapacity >> 1);
            }
            mCurrent = new ConnectInfo();
            mConnects.add(mCurrent);
        }
        switch (opt) {
            case PlayerLogFactory.FFP_REPORT_RESPONSE_HEADER:
                mCurrent.setResHeader(info);
                break;
            case PlayerLogFactory.FFP_REPORT_REQUEST_HEADER:
                mCurrent.setReqHeader(info);
                break;
            case PlayerLogFactory.FFP_REPORT_HTTPCODE:
                mCurrent.setHttpCode(info);
                break;
            case PlayerLogFactory.FFP_REPORT_FILESIZE:
                mCurrent.setFileSize(info);
                break;
            case PlayerLogFactory.FFP_REPORT_URL:
            case PlayerLogFactory.FFP_REPORT_HTTP_CONNECT:
                // A null info leaves the url as it was instead of storing null. The URL report and
                // the connect report share this rule.
                if (info != null) {
                    mCurrent.setUrl(info);
                }
                break;
            case PlayerLogFactory.FFP_REPORT_REFERER:
                mCurrent.setReferer(info);
                break;
            case PlayerLogFactory.FFP_REPORT_DENYREASON:
                mCurrent.setDenyReason(info);
                break;
            case PlayerLogFactory.FFP_REPORT_REQUEST_RANGE:
                mCurrent.setReqRange(info);
                break;
            case PlayerLogFactory.FFP_REPORT_RESPONSE_RANGE:
                mCurrent.setResRange(info);
                break;
            default:
                break;
        }
        mLock.unlock();
    }

    @Override
    public String getName() {
        return "conn";
    }

    @Override
    public void getLogContent(StringBuilder sb) {
        // Commas go only between objects written here: the length check compares against the
        // builder's starting length, so text already in sb gets no leading comma.
        int initSize = sb.length();
        mLock.lock();
        for (ConnectInfo info : mConnects) {
            if (sb.length() != initSize) {
                sb.append(",");
            }
            // Every field passes through escape, so quotes, backslashes and control characters in
            // URLs or headers do not break the JSON string.
            sb.append("{\"url\":\"").append(escape(info.getUrl())).append("\"");
            sb.append(",\"code\":\"").append(escape(info.getHttpCode())).append("\"");
            sb.append(",\"fs\":\"").append(escape(info.getFileSize())).append("\"");
            sb.append(",\"referer\":\"").append(escape(info.getReferer())).append("\"");
            sb.append(",\"deny\":\"").append(escape(info.getDenyReason())).append("\"");
            sb.append(",\"reqr\":\"").append(escape(info.getReqRange())).append("\"");
            sb.append(",\"resr\":\"").append(escape(info.getResRange())).append("\"");
            sb.append(",\"reqh\":\"").append(escape(info.getReqHeader())).append("\"");
            sb.append(",\"resh\":\"").append(escape(info.getResHeader())).append("\"}");
        }
        mLock.unlock();
    }

    private static String escape(Object value) {
        // String.valueOf turns a null value into the four letters null, which are then written
        // inside quotes.
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                    break;
            }
        }
        return out.toString();
    }
}
