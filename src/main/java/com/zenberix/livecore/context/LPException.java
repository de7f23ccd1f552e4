package com.zenberix.livecore.context;

/**
 * A failure the live platform reported with its own error code.
 */
public class LPException extends RuntimeException {
    private final long errorCode;

    public LPException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public LPException(String message) {
        this(LPError.CODE_ERROR_UNKNOWN, message);
    }

    public long getErrorCode() {
        return errorCode;
    }
}
