/*
 * Turns the builder's settings into one OkHttpClient and hands it out through getOkHttpClient, so
 * every request manager and web socket client built on this object shares its connection pool,
 * cache and interceptors. The builder starts with 10-second timeouts and HTTP/2 allowed; options
 * left unset add nothing to the OkHttp builder. When both are on, the monitor interceptor wraps
 * the logging one, so it sees each call before and after logging does.
 */
package com.baijiahulian.common.networkv2;

import android.util.Log;

import com.baijiahulian.common.networkv2.dns.BJDns;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The configured OkHttp client shared by the request managers and the web socket client.
 */
public class BJNetworkClient {
    private static final String TAG = "BJNetworkClient";
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the upper bound of the on-disk HTTP cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private final OkHttpClient okHttpClient;

    private BJNetworkClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static class Builder {
        private File cacheDir;
        private boolean enableHttp2x = true;
        /**
         * Read only when the monitor is enabled; without setEnableNetMonitor(true), a listener set
         * here gets no events.
         */
        private NetworkHubbleListener hubbleListener;
        private boolean enableLog;
        private BJDns dns;
        private boolean enableNetMonitor;
        /**
         * Timeouts in seconds, passed on unchanged; in OkHttp 0 means no timeout.
         */
        private int connectTimeout = 10;
        private int readTimeout = 10;
        private int writeTimeout = 10;
        private boolean unCheckCertificate;

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setEnableHttp2x(boolean enable) {
            this.enableHttp2x = enable;
            return this;
        }

        public Builder setEnableHubble(NetworkHubbleListener listener) {
            this.hubbleListener = listener;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public Builder setDns(BJDns dns) {
            this.dns = dns;
            return this;
        }

        public Builder setEnableNetMonitor(boolean enable) {
            this.enableNetMonitor = enable;
            return this;
        }

        public Builder setConnectTimeoutAtSeconds(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder setReadTimeoutAtSeconds(int seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public Builder setWriteTimeoutAtSeconds(int seconds) {
            this.writeTimeout = seconds;
            return this;
        }

        public Builder setUnCheckCertificate(boolean unCheck) {
            this.unCheckCertificate = unCheck;
            return this;
        }

        public BJNetworkClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS);
            if (cacheDir != null) {
                // The cache keeps its files in the bj_http_cache subdirectory of cacheDir.
                builder.cache(new Cache(new File(cacheDir, "bj_http_cache"), CACHE_SIZE));
            }
            if (!enableHttp2x) {
                // Limiting the protocol list to HTTP/1.1 alone stops HTTP/2 from being negotiated.
                builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            }
            if (dns != null) {
                builder.dns(dns);
            }
            if (enableNetMonitor) {
                // Added before the logging interceptor, so it is the outer one of the two.
                builder.addInterceptor(new NetMonitorInterceptor(new NetworkHubbleManager(hubbleListener)));
            }
            if (enableLog) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Logged before the request goes on; if proceed throws, the exception
                        // passes up and the second line is not logged.
                        Log.d(TAG, request.method() + " " + request.url());
                        Response response = chain.proceed(request);
                        Log.d(TAG, response.code() + " " + request.url());
                        return response;
                    }
                });
            }
            return new BJNetworkClient(builder.build());
        }
    }
}
