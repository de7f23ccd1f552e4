/*
 * Keeps the log of one demuxing handle. addLog sorts native reports by type: it records the format
 * and url, stamps the open and close times with the wall clock when those reports arrive, passes
 * error and trace reports to an ErrorLog, and hands removals to ContainerLog. getLogContent writes
 * everything as one JSON object with the container's children nested inside it.
 */
package com.ixtavan.dov.media;

/**
 * The log of a demuxing handle: its format and errors, with its inputs as children.
 */
public class MuxerLog extends ContainerLog {
    /**
     * Passed to ContainerLog as its limit on child logs.
     */
    private static final int MAX_CHILD_NUM = 10;

    private String mFormat = "";
    private String mUrl = "";
    private long mOpenedTime;
    private long mCloseTime;
    private final ErrorLog mError = new ErrorLog(8);

    protected MuxerLog(long handle) {
        super(handle, MAX_CHILD_NUM);
    }

    /**
     * For the time reports, value is ignored and the time is System.currentTimeMillis() at the
     * moment the report arrives. A time stays 0 until its report comes. Types not listed here are
     * dropped.
     */
    @Override
    public void addLog(int type, String value) {
        switch (type) {
            case PlayerLogFactory.FFP_REPORT_FORMAT:
                mFormat = value;
                break;
            case PlayerLogFactory.FFP_REPORT_URL:
                mUrl = value;
                break;
            case PlayerLogFactory.FFP_REPORT_OPENED_CONTEXT:
                mOpenedTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_CLOSED:
                mCloseTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_ERRORINFO:
            case PlayerLogFactory.FFP_REPORT_ERRORCODE:
            case PlayerLogFactory.FFP_REPORT_TRACEND:
            case PlayerLogFactory.FFP_REPORT_FATAL:
            case PlayerLogFactory.FFP_REPORT_TRACE:
                mError.addLog(type, value);
                break;
            case PlayerLogFactory.FFP_REPORT_REMOVE:
                remove(value);
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "muxer";
    }

    @Override
    public void getLogContent(StringBuilder sb) {
        sb.append("{");
        sb.append("\"ct\":\"").append(mCreateTime).append("\"");
        sb.append(",\"url\":\"").append(mUrl).append("\"");
        sb.append(",\"fmt\":\"").append(mFormat).append("\"");
        sb.append(",\"open\":\"").append(mOpenedTime).append("\"");
        sb.append(",\"cp\":\"").append(mCloseTime).append("\"");
        sb.append(",\"err\":");
        mError.getLogContent(sb);
        // ContainerLog writes its children between the brackets opened here; getLogContent in this
        // class closes them.
        sb.append(",\"childs\":[");
        super.getLogContent(sb);
        sb.append("]}");
    }
}
