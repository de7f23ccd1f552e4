/*
 * Records one domain lookup and prints it as JSON. Fields are filled by the constructors or by two
 * addLog overloads. The string overload sets the origin, host and IP text. The Object overload
 * sets the start and end times from Long values and the result from an Integer. getLogContent
 * expands the comma-separated IP text into a JSON array, and clear resets the record for reuse.
 */
package com.ixtavan.dov.vod;

import com.ixtavan.dov.media.HandleLog;

public class DNSLog extends HandleLog {
    /**
     * Keys for the two addLog overloads. A key sent to the wrong overload, or with the wrong value
     * type, is ignored.
     */
    protected static final int FROM             = 0;
    protected static final int STARTTIME        = 1;
    protected static final int ENDTIME          = 2;
    protected static final int PARSER           = 3;
    protected static final int HOST             = 4;
    protected static final int IP               = 5;
    protected static final int RESULT           = 6;

    /**
     * These start empty, so fields that are never set print as "".
     */
    private String mFrom = "";
    private String mHost = "";
    private String mIp = "";
    private long   mStartTime;
    private long   mEndTime;
    private int    mResult;

    public DNSLog(long handle) {
        super(handle);
    }

    public DNSLog(long handle, String from, long startTime, long endTime, String host) {
        super(handle);
        mFrom = from;
        mStartTime = startTime;
        mEndTime = endTime;
        mHost = host;
    }

    public DNSLog(long handle, String from, long startTime, long endTime, String host, String ip, int result) {
        super(handle);
        mFrom = from;
        mStartTime = startTime;
        mEndTime = endTime;
        mHost = host;
        mIp = ip;
        mResult = result;
    }

    @Override
    public void addLog(int key, String logString) {
       switch (key) {
           case FROM:
               mFrom = logString;
               break;
           case HOST:
               mHost = logString;
               break;
           case IP:
               mIp = logString;
               break;
           default:
               break;
       }
    }

    public void addLog(int key, Object value) {
        // The boxed type must match exactly: an Integer sent for STARTTIME, or a Long sent for
        // RESULT, matches neither branch and is dropped.
        if (value instanceof Long) {
            long longValue = (long)value;
            switch (key) {
                case STARTTIME:
                    mStartTime = longValue;
                    break;
                case ENDTIME:
                    mEndTime = longValue;
                    break;
                default:
                    break;
            }
        }

        if (value instanceof Integer) {
            int intValue = (int)value;
            switch (key) {
                case RESULT:
                    mResult = intValue;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void getLogContent(StringBuilder stringBuilder) {
        stringBuilder.append("{");
        stringBuilder.append("\"from\":\"");
        stringBuilder.append(mFrom);
        stringBuilder.append("\"");
        // Times and the result code are printed as quoted strings rather than JSON numbers.
        stringBuilder.append(",\"st\":\"");
        stringBuilder.append(mStartTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"et\":\"");
        stringBuilder.append(mEndTime);
        stringBuilder.append("\"");
        stringBuilder.append(",\"host\":\"");
        stringBuilder.append(mHost);
        stringBuilder.append("\"");
        stringBuilder.append(",\"result\":[\"");
        stringBuilder.append(mIp.replace(",", "\",\""));
        stringBuilder.append("\"]");
        stringBuilder.append(",\"code\":\"");
        stringBuilder.append(mResult);
        stringBuilder.append("\"");
        stringBuilder.append("}");
    }

    @Override
    public long getHandle() {
        return mHandle;
    }

    /**
     * Restores the field defaults so the object can be reused; the handle is kept.
     */
    public void clear() {
        mStartTime = 0;
        mEndTime = 0;
        mResult = 0;
        mFrom = "";
        mHost = "";
        mIp = "";
    }

    @Override
    public String getName() {
        return "dns";
    }
}
