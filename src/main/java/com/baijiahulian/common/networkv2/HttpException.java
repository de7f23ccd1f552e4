package com.baijiahulian.common.networkv2;

/**
 * A failed request: either a local failure (code -1, no response) or an HTTP response that is not
 * successful (the HTTP status and reason).
 */
public class HttpException extends Exception {
    public static final int CODE_LOCAL = -1;

    private int code;
    private BJResponse response;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(BJResponse response) {
        super(response.message());
        this.code = response.code();
        this.response = response;
    }

    public HttpException(Throwable e) {
        super(e.getMessage(), e);
        this.code = CODE_LOCAL;
    }

    public int getCode() {
        return code;
    }

    public BJResponse getResponse() {
        return response;
    }
}
