/*
 * Maps an exception to one of four localized tips by digging through its causes to the first
 * timeout, unknown host, connection or JSON parse error.
 */
package com.baijiahulian.android.base.exceptions;

import android.content.Context;

import com.baijiahulian.android.base.R;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns a local request failure into a tip the user can read.
 */
public class ExceptionUtil {

    public static String getTipWithException(Context context, Exception exception) {
        Throwable e = exception;
        // HttpException and NetworkException wrap the exception that really happened
        while (e != null && e.getCause() != null && e.getCause() != e
                && !(e instanceof SocketTimeoutException || e instanceof UnknownHostException
                || e instanceof ConnectException || e instanceof JsonParseException)) {
            e = e.getCause();
        }
        // The loop stops at the first of the four known types or at the end of the chain. For
        // example, an HttpException caused by a SocketTimeoutException yields the timeout tip. An
        // IllegalStateException gets the data tip only when it ends the chain, and a null
        // exception falls through to the generic tip.
        if (e instanceof SocketTimeoutException) {
            return context.getString(R.string.base_tip_network_timeout);
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return context.getString(R.string.base_tip_network_unavailable);
        } else if (e instanceof JsonParseException || e instanceof IllegalStateException) {
            return context.getString(R.string.base_tip_data_error);
        }
        return context.getString(R.string.base_tip_request_failed);
    }
}
