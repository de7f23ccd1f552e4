/*
 * Gathers the log for one HTTP session. Connection-related event types go to a ConnectLog, error
 * types go to an ErrorLog, and some other types set timestamps or strings directly. getLogContent
 * writes a JSON-style object that holds these fields, the errors and the connection entries, plus
 * the child logs kept by the ContainerLog parent.
 */
package com.ixtavan.dov.media;

public class HttpLog extends ContainerLog {
    private static final int MAX_CHILD_NUM = 8;
    private static final int MAX_CONNECT_NUM = 16;
    private static final int MAX_ERROR_NUM = 32;
    private String mLocation = "";
    private String mRetryCount = "";

    private long mConnectTime = 0;
    private long mConnectedTime = 0;
    private long mHttpClosedTime = 0;
    private ConnectLog mConnect;
    private ErrorLog mError;
    protected HttpLog(long handle) {
        // The parent is given MAX_CHILD_NUM for its children.
        super(handle, MAX_CHILD_NUM);
        mConnect = new ConnectLog(MAX_CONNECT_NUM);
        mError = new ErrorLog(MAX_ERROR_NUM);
    }

    @Override
    public void addLog(int type, String value) {
        // Types not listed here are ignored.
        switch (type) {
        case 0:
        case 1:
        case 2:
        case 4:
        case 6:
        case 30:
        case 31:
        case 54:
        case 55:
            mConnect.addLog(type, value);
            break;
        case 44:
            remove(value);
            break;
        case 50:
            // All three timestamps are milliseconds since the epoch, and each stays 0 if its event
            // never arrived.
            mHttpClosedTime = System.currentTimeMillis();
            break;
        // Type 39 both stamps the connect time and is recorded as a connection entry, unlike 40
        // and 50, which only stamp a time.
        case 39:
            mConnectTime = System.currentTimeMillis();
            mConnect.addLog(type, value);
            break;
        case 40:
            mConnectedTime = System.currentTimeMillis();
            break;
        case 28:
        case 32:
        case 33:
        case 34:
        case 35:
            mError.addLog(type, value);
            break;
        case 29:
            mLocation = value;
            break;
        case 20:
            mRetryCount = value;
            break;
        default:
            break;
        }
    }

    @Override
    public void getLogContent(StringBuilder sb) {
        sb.append("{");
        sb.append("\"ct\":\"").append(mCreateTime).append("\"");
        sb.append(",\"rc\":\"").append(mRetryCount).append("\"");
        sb.append(",\"location\":\"").append(mLocation).append("\"");
        sb.append(",\"conn\":\"").append(mConnectTime).append("\"");
        sb.append(",\"coed\":\"").append(mConnectedTime).append("\"");
        sb.append(",\"cp\":\"").append(mHttpClosedTime).append("\"");
        sb.append(",\"err\":");
        mError.getLogContent(sb);
        // The brackets for the conns and childs arrays are written here, around whatever
        // ConnectLog and the parent produce.
        sb.append(",\"conns\":[");
        mConnect.getLogContent(sb);
        sb.append("],\"childs\":[");
        super.getLogContent(sb);
        sb.append("]}");
    }

    @Override
    public String getName() {
        return "http";
    }
}
