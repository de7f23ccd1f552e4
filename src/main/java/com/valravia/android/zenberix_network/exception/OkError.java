/*
 * Holds the library's negative error codes with their messages. It also reads a code, a message
 * and a connection flag out of any Throwable, falling back to defaults when it is not an
 * OkErrorException.
 */
package com.valravia.android.zenberix_network.exception;

public class OkError {
    public final static long CODE_ERROR_UNKNOWN = -4;// 未知错误
    public final static String MSG_ERROR_UNKNOWN = "未知错误";

    public final static int CODE_CONNECT_ERROR = -1;// 网络错误
    public final static String MSG_CONNECT_ERROR = "网络错误，重试";

    public final static int CODE_NULL_CONVERT_ERROR = -2;// convert == null
    public final static String MSG_NULL_CONVERT_ERROR = "convert == null";

    public final static int CODE_NULL_RESPONSE_ERROR = -3;// response == null
    public final static String MSG_NULL_RESPONSE_ERROR = "response == null";

    public static final String MSG_REQUEST_NULL="request == null";

    public static String getErrorMsg(Throwable ex) {
        // Both branches return getMessage, so the message may be null for an exception created
        // without one.
        if (ex instanceof OkErrorException)
            return ex.getMessage();
        return ex.getMessage();
    }

    public static long getErrorCode(Throwable ex) {
        if (ex instanceof OkErrorException) {
            return ((OkErrorException)ex).getErrorCode();
        }
        // Any other throwable, such as an IOException, maps to -4.
        return OkError.CODE_ERROR_UNKNOWN;
    }

    public static boolean isConnectSuccessful(Throwable ex) {
        if (ex instanceof OkErrorException) {
            return ((OkErrorException)ex).isConnectedSuccessful();
        }
        // Errors from outside the library are always reported as not connected.
        return false;
    }
}
