package com.ixtavan.dov.vod;

import java.util.LinkedList;

/**
 * The url source's log: each request for a url with how it was chosen and what came of it, and
 * the host lookups. At most 16 requests are kept; when full, the middle one is dropped.
 */
public class SourceLog {
    private static final int MAX_NUM = 16;

    private final LinkedList<GetNextUrlInfo> mInfos = new LinkedList<>();
    private HostParseLog mHostParse;

    public static class GetNextUrlInfo {
        private final long mTime = System.currentTimeMillis();
        private String mNextType = "";
        private String mError = "";
        private String mUrlInfo = "\"\"";

        public void setNextType(String nextType) {
            mNextType = nextType;
        }

        public void setError(String error) {
            mError = error;
        }

        /**
         * info is a JSON object text.
         */
        public void setUrlInfo(String info) {
            mUrlInfo = info;
        }

        void getString(StringBuilder sb) {
            sb.append("{\"t\":\"").append(mTime).append("\"");
            sb.append(",\"type\":\"").append(mNextType).append("\"");
            sb.append(",\"err\":\"").append(mError).append("\"");
            sb.append(",\"url\":").append(mUrlInfo).append("}");
        }
    }

    public synchronized GetNextUrlInfo last() {
        return mInfos.isEmpty() ? null : mInfos.getLast();
    }

    public synchronized void append(GetNextUrlInfo info) {
        if (mInfos.size() >= MAX_NUM) {
            mInfos.remove(MAX_NUM >> 1);
        }
        mInfos.add(info);
    }

    public void setHostParse(HostParseLog log) {
        mHostParse = log;
    }

    public synchronized void getString(StringBuilder sb) {
        sb.append("{\"next\":[");
        boolean first = true;
        for (GetNextUrlInfo info : mInfos) {
            if (!first) {
                sb.append(",");
            }
            first = false;
            info.getString(sb);
        }
        sb.append("],\"dns\":");
        if (mHostParse != null) {
            mHostParse.getString(sb);
        } else {
            sb.append("\"\"");
        }
        sb.append("}");
    }
}
