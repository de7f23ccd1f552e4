/*
 * Unchecked exception that carries a numeric error code and whether the network connection itself
 * succeeded, both read back by OkError.
 */
package com.valravia.android.zenberix_network.exception;

public class OkErrorException extends RuntimeException {
    private long errorCode;

    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private boolean isConnectedSuccessful;// 网络连接是否成功

    public OkErrorException(long errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public OkErrorException(boolean isConnectedSuccessful, long errorCode, String msg) {
        super(msg);
        this.isConnectedSuccessful = isConnectedSuccessful;
        this.errorCode = errorCode;
    }

    /**
     * Leaves errorCode at 0.
     */
    public OkErrorException(String msg) {
        super(msg);
    }

    public long getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // No separator is added, so code -1 prints as "error:-1errorMsg:" followed by the message.
        return "error:" + errorCode + "errorMsg:" + this.getMessage();
    }

    public static OkErrorException createConnectException() {
        return new OkErrorException(OkError.CODE_CONNECT_ERROR, OkError.MSG_CONNECT_ERROR);
    }

    public boolean isConnectedSuccessful() {
        return isConnectedSuccessful;
    }
}
