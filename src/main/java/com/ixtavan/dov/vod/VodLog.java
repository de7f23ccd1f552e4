/*
 * Holds the urls a vod video was given and the log of its url source, and writes both as one JSON
 * object.
 */
package com.ixtavan.dov.vod;

/**
 * The vod video's log: the urls it was given and its url source's log.
 */
public class VodLog {
    private String[] mUrls;
    private SourceLog mSource;

    public void setUrls(String[] urls) {
        mUrls = urls;
    }

    public void setSource(SourceLog source) {
        mSource = source;
    }

    /**
     * A null url array is written as an empty list, and a null source as "". Each url is wrapped
     * in quotes as stored, with no escaping.
     */
    public void getString(StringBuilder sb) {
        sb.append("{\"urls\":[");
        if (mUrls != null) {
            for (int i = 0; i < mUrls.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("\"").append(mUrls[i]).append("\"");
            }
        }
        sb.append("],\"source\":");
        if (mSource != null) {
            mSource.getString(sb);
        } else {
            sb.append("\"\"");
        }
        sb.append("}");
    }
}
