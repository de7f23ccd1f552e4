/*
 * Collects the events of one TCP connection, each identified by an integer key, and renders them
 * as one JSON object. addLog either stores the given string in a field or stamps the current
 * wall-clock time in milliseconds. For a timestamp key the string is ignored, so the time is when
 * the event was reported. Five error keys are forwarded to a bounded ErrorLog, whose output
 * getLogContent nests under "err". A repeated key overwrites the earlier value.
 */
package com.ixtavan.dov.media;

public class TcpLog extends HandleLog {

    /**
     * The constructor does not set these four timestamps, so they stay 0 until their event key
     * arrives; a 0 in the output means that event was never reported.
     */
    private long mSendFirstPacketTime;
    private long mRecFirstPacketTime;
    private long mDNSStartTime;
    private long mDNSEndTime;

    private String mFamily;
    private String mIp;
    private String mPort;
    private String mHost;
    private String mFd;
    /**
     * Taken verbatim from the string sent with key 15, so it holds whatever text the caller passes
     * rather than a parsed number.
     */
    private String mRecvFirstPacktSize;
    private String mParser;
    private String mHostIps;
    private String mNativePoint;
    private long mConnectTime;
    private long mConnectedTime;
    private long mTcpClosedTime;

    private ErrorLog mError;
    /**
     * Capacity handed to the ErrorLog; what happens to entries beyond it is decided by ErrorLog.
     */
    private static final int MAX_ERROR_NUM = 16;

    protected TcpLog(long handle) {
        super(handle);
        // Strings start empty rather than null, so getLogContent prints "" for a field that was
        // never reported instead of the text null.
        mFamily = "";
        mIp = "";
        mPort = "";
        mHost = "";
        mFd = "";
        mRecvFirstPacktSize = "";
        mParser = "";
        mHostIps = "";
        mNativePoint = "";
        mConnectTime = 0;
        mConnectedTime = 0;
        mTcpClosedTime = 0;
        mError = new ErrorLog(MAX_ERROR_NUM);
    }

    @Override
    public void addLog(int key, String logString) {
        switch (key) {
            case 10:
                mParser = logString;
                break;
            case 12:
                mHost = logString;
                break;
            case 11:
                mIp = logString;
                break;
            case 7:
                mPort = logString;
                break;
            case 14:
                // Key 14 keeps only the arrival time; its logString is discarded.
                mSendFirstPacketTime = System.currentTimeMillis();
                break;
            case 15:
                mRecFirstPacketTime = System.currentTimeMillis();
                // Key 15 records both the time it arrived and the size text sent with it.
                mRecvFirstPacktSize = logString;
                break;
            case 8:
                mFd = logString;
                break;
            case 5:
                mFamily = logString;
                break;
            case 43:
                mNativePoint = logString;
                break;
            case 23:
                mDNSStartTime = System.currentTimeMillis();
                break;
            case 24:
                mDNSEndTime = System.currentTimeMillis();
                break;
            case 37:
                mConnectTime = System.currentTimeMillis();
                break;
            case 38:
                mConnectedTime = System.currentTimeMillis();
                break;
            case 50:
                mTcpClosedTime = System.currentTimeMillis();
                break;
            // error keys are collected in the error log
            case 28:
            case 32:
            case 33:
            case 34:
            case 35:
                // All five error keys share one ErrorLog, and the key is passed along with the
                // text so each entry keeps its origin.
                mError.addLog(key, logString);
                break;
            // Keys not listed above are dropped without any effect.
            default:
                break;
        }
    }

    @Override
    public void getLogContent(StringBuilder stringBuilder) {
        // String values are appended as they are, with no escaping, so the output stays valid JSON
        // only while they contain no quotes or backslashes.
        stringBuilder.append("{");
        stringBuilder.append("\"lh\":\"");
        // mHandle and mCreateTime are inherited from HandleLog; every number, timestamps included,
        // is written as a quoted string.
        stringBuilder.append(mHandle);
        stringBuilder.append("\"");
        stringBuilder.append(",\"np\":\"");
        stringBuilder.append(mNativePoint);
        stringBuilder.append("\"");
        stringBuilder.append(",\"ct\":\"");
        stringBuilder.append(mCreateTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"host\":\"");
        stringBuilder.append(mHost);
        stringBuilder.append("\"");

        // The DNS start and end times and the parser are grouped in a nested "dns" object inside
        // the connection object.
        stringBuilder.append(",\"dns\":{");
        stringBuilder.append("\"phst\":\"");
        stringBuilder.append(mDNSStartTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"phet\":\"");
        stringBuilder.append(mDNSEndTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"parser\":\"");
        stringBuilder.append(mParser);
        stringBuilder.append("\"");
        stringBuilder.append(",\"phips\":\"");
        stringBuilder.append(mHostIps);
        stringBuilder.append("\"");
        stringBuilder.append("}");

        stringBuilder.append(",\"ip\":\"");
        stringBuilder.append(mIp);
        stringBuilder.append("\"");

        stringBuilder.append(",\"family\":\"");
        stringBuilder.append(mFamily);
        stringBuilder.append("\"");
        stringBuilder.append(",\"port\":\"");
        stringBuilder.append(mPort);
        stringBuilder.append("\"");
        stringBuilder.append(",\"fh\":\"");
        stringBuilder.append(mFd);
        stringBuilder.append("\"");
        stringBuilder.append(",\"conn\":\"");
        stringBuilder.append(mConnectTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"coed\":\"");
        stringBuilder.append(mConnectedTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"sfpt\":\"");
        stringBuilder.append(mSendFirstPacketTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"rfpt\":\"");
        stringBuilder.append(mRecFirstPacketTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"rfps\":\"");
        stringBuilder.append(mRecvFirstPacktSize);
        stringBuilder.append("\"");
        stringBuilder.append(",\"cp\":\"");
        stringBuilder.append(mTcpClosedTime);
        stringBuilder.append("\"");

        // The ErrorLog writes its own JSON value directly after "err":, and the final brace that
        // follows it closes the outer object.
        stringBuilder.append(",\"err\":");
        mError.getLogContent(stringBuilder);
        stringBuilder.append("}");
    }

    @Override
    public String getName() {
        return "tcp";
    }
}
