package com.baijiahulian.android.base.exceptions;

import com.baijiahulian.android.base.network.NetworkConfig;
import com.baijiahulian.common.networkv2.HttpException;

/**
 * Error of a request: the server's or the HTTP code with its message, or code -1 with the local
 * exception that caused it.
 */
public class NetworkException extends Exception {
    private int code;
    private Exception originException;

    public NetworkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public NetworkException(HttpException exception) {
        super(exception.getMessage(), exception);
        this.code = exception.getCode();
        this.originException = exception;
    }

    public NetworkException(Exception exception) {
        super(exception.getMessage(), exception);
        this.code = NetworkConfig.CODE_REQUEST_Exception_Local;
        this.originException = exception;
    }

    public int getCode() {
        return code;
    }

    public Exception getOriginException() {
        return originException;
    }
}
