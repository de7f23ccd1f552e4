package com.baijiahulian.android.base.share;

/**
 * Result of a share: code is a ShareErrorConst value (0 for success) with its message.
 */
public class ErrorModel {
    public long code;
    public String message;

    public static ErrorModel errorWithCode(long code, String message) {
        ErrorModel model = new ErrorModel();
        model.code = code;
        model.message = message;
        return model;
    }
}
