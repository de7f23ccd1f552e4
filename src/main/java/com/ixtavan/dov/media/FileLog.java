/*
 * Collects log details for one file handle. Selected error types go to an ErrorLog, type 4 records
 * the file size and type 52 the file head, and getLogContent writes them out as a JSON-style
 * object.
 */
package com.ixtavan.dov.media;

public class FileLog extends HandleLog {
    private static final int MAX_ERROR_NUM = 16;
    private String mFileHead;
    private String mFileSize;
    private ErrorLog mError;

    protected FileLog(long handle) {
        super(handle);
        mError = new ErrorLog(MAX_ERROR_NUM);
    }

    @Override
    public void addLog(int type, String value) {
        // Types not listed here are ignored.
        switch (type) {
        case 28:
        case 32:
        case 33:
        case 34:
        case 35:
            mError.addLog(type, value);
            break;
        case 4:
            mFileSize = value;
            break;

        case 52:
            mFileHead = value;
            break;

        default:
            break;
        }

    }

    @Override
    public void getLogContent(StringBuilder sb) {
        sb.append("{");
        sb.append("\"ct\":\"").append(mCreateTime).append("\"");
        // A field that was never set is written as the text null, because StringBuilder appends a
        // null String that way.
        sb.append(",\"fs\":\"").append(mFileSize).append("\"");
        sb.append(",\"fh\":\"").append(mFileHead).append("\"");
        sb.append(",\"err\":");
        mError.getLogContent(sb);
        sb.append("}");
    }

    @Override
    public String getName() {
        return "file";
    }

}
