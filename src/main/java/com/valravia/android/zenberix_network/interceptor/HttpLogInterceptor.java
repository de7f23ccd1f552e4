/*
 * An OkHttp interceptor that logs once before a request goes down the chain and once after its
 * answer, through java.util.logging at a settable level. A failed call is logged and then rethrown
 * unchanged.
 */
package com.valravia.android.zenberix_network.interceptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs requests and responses: NONE nothing, BASIC the request line and the status, HEADERS also
 * the headers, BODY also a response body of up to 1 MB.
 */
public class HttpLogInterceptor implements Interceptor {

    /**
     * This nested Level hides the imported java.util.logging.Level inside the class, which is why
     * colorLevel spells out the full name.
     */
    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    private static final Logger LOGGER = Logger.getLogger("ZenbeRix-OkCore");
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public void setPrintLevel(Level level) {
        // A null level is treated as NONE, which switches logging off.
        this.printLevel = level == null ? Level.NONE : level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        this.colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        log("--> " + request.method() + ' ' + request.url());
        if (printLevel != Level.BASIC) {
            log(request.headers().toString());
        }
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // Nanoseconds are turned into milliseconds by integer division, so 250,400,000 ns gives
        // 250 ms.
        long tookMs = (System.nanoTime() - startNs) / 1000000L;
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (printLevel != Level.BASIC) {
            log(response.headers().toString());
        }
        if (printLevel == Level.BODY && response.body() != null) {
            // peekBody copies at most 1 MB without consuming the body, so the caller can still
            // read all of it.
            log(response.peekBody(1024 * 1024).string());
        }
        return response;
    }

    private void log(String message) {
        LOGGER.log(colorLevel, message);
    }
}
