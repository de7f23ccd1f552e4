/*
 * Builds one OkHttpClient from values collected by a Builder, once, in the private constructor, so
 * the client and its builder are fixed when Build returns. The client uses 60-second read, write
 * and connect timeouts, speaks only HTTP/1.1, retries on connection failure and has a logging
 * interceptor set to print nothing. A disk cache is added only when one is configured.
 */
package com.valravia.android.zenberix_network.config;

import com.valravia.android.zenberix_network.interceptor.HttpLogInterceptor;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class OkCoreConfig {
    private int sussCode;
    private long timeOut = 10000;
    private File cachePath;
    private int cacheSize;

    private OkHttpClient okHttpClient;
    private OkHttpClient.Builder okBuilder;

    private OkCoreConfig(Builder builder) {
        // Overrides the 10000 initializer with the builder's value, which is 0 unless setTimeOut
        // was called.
        this.timeOut = builder.timeOut;
        this.sussCode = builder.sussCode;
        this.cachePath = builder.cachePath;
        this.cacheSize = builder.cacheSize;
        // Keeps the caller's array as given; getMonitorHosts returns that same reference, or null
        // if the hosts were never set.
        monitorHosts = builder.hosts;

        HttpLogInterceptor interceptor = new HttpLogInterceptor();
        //日志显示级别
        interceptor.setPrintLevel(HttpLogInterceptor.Level.NONE);
        interceptor.setColorLevel(Level.INFO);//log打印级别
        okBuilder = new okhttp3.OkHttpClient.Builder()
                .readTimeout(60 , TimeUnit.SECONDS)
                .writeTimeout(60,TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .addInterceptor(interceptor);
        // A cache needs both a path and a positive size; for example, a size of 0 or a null path
        // leaves the client without one.
        if (cachePath != null && cacheSize > 0) {
            okBuilder.cache(createCache());
        }
        okHttpClient = okBuilder.build();
    }

    private Cache createCache() {
        // cacheSize is the maximum size in bytes, as OkHttp's Cache takes it.
        return new Cache(cachePath, cacheSize);
    }

    /**
     * Changes made to this builder afterwards do not affect the client from getClient, which was
     * already built.
     */
    public OkHttpClient.Builder getOkBuilder() {
        return okBuilder;
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    public String[] getMonitorHosts() {
        return monitorHosts;
    }

    private String[] monitorHosts;

    public static class Builder {
        private int sussCode;
        private long timeOut;
        private File cachePath;
        private int cacheSize;
        private String [] hosts;

        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setSussCode(int sussCode) {
            this.sussCode = sussCode;
            return this;
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setMonitorHosts(String [] hosts) {
            this.hosts = hosts;
            return this;
        }

        public OkCoreConfig Build() {
            return new OkCoreConfig(this);
        }
    }

    public int getSuccessCode() {
        return 0;
    }
}
