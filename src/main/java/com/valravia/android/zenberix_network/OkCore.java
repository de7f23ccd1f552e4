/*
 * Keeps one process-wide OkHttp client together with shared settings that request builders read:
 * the application, a main-thread handler, common headers and params, and a success code. A client
 * is built in one of three ways: from a builder supplied in a config, from fixed defaults, or
 * lazily by getClient when none exists yet. Each build path wires the network-monitor interceptor
 * and the shared DNS resolver, and hands the stored DNS lookup callback to that resolver.
 * Cancelling requests walks the client dispatcher's queued and running calls.
 */
package com.valravia.android.zenberix_network;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.valravia.android.zenberix_network.config.OkCoreConfig;
import com.valravia.android.zenberix_network.dns.ZenbeRixDns;
import com.valravia.android.zenberix_network.interceptor.NetMonitorInterceptor;
import com.valravia.android.zenberix_network.model.OkHeaders;
import com.valravia.android.zenberix_network.request.GetRequest;
import com.valravia.android.zenberix_network.request.PostRequest;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * 网络组件配置主类
 */
public class OkCore {
    private static final String Tag = "ZenbeRix-OkCore";

    private Application context;
    private Handler uiHandler;
    private OkCoreConfig config;
    private OkHttpClient okHttpClient;
    private NetMonitorInterceptor netMonitorInterceptor;
    /**
     * Kept so that an interceptor created later picks up the listener; release sets it back to
     * null.
     */
    private NetMonitorListener monitorListener;
    /**
     * Stored as the caller's own reference and null until setCommonHeaders runs; the same holds
     * for params below.
     */
    private OkHeaders headers;
    private HashMap<String,String> params;

    /**
     * Remembered so every client build registers it again on the shared resolver.
     */
    private ZenbeRixDns.OnHttpDnsLookUpCallback httpDnsLookUpCallback;

    /**
     * Holder idiom: the JVM creates INSTANCE once, during class initialization on the first
     * getInstance call.
     */
    private static class Holder {static public OkCore INSTANCE = new OkCore();}
    public static OkCore getInstance()
    {
        return Holder.INSTANCE;
    }

    private OkCore()
    {
        // Bound to the main looper, so work posted through getHandler runs on the UI thread
        // whichever thread first touched the singleton.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void init(Application context)
    {
        this.context = context;
        createClientByDefConfig();
    }

    public void initWithConfig(Application application, OkCoreConfig config)
    {
        this.context = application;
        this.config = config;
        // With a null config nothing is built, so getClient later falls back to the defaults and
        // getSussCode returns 0.
        createClientByConfig(config);
    }

    private void createClientByConfig(OkCoreConfig config)
    {
        if (config == null){
            return;
        }
        netMonitorInterceptor = new NetMonitorInterceptor(monitorListener);
        ZenbeRixDns.getInstance().setOnHttpDnsLookUpCallback(httpDnsLookUpCallback);

        // The interceptor and DNS are added to the caller's own builder object; without a builder
        // the current client is left as it is.
        if (config.getOkBuilder() != null){
            config.getOkBuilder().addInterceptor(netMonitorInterceptor);
            config.getOkBuilder().dns(ZenbeRixDns.getInstance());
            okHttpClient = config.getOkBuilder().build();
        }
    }

    /**
     * Returns a new client on every call without storing it in okHttpClient. It reuses the
     * existing interceptor when there is one and otherwise matches the default settings.
     */
    public OkHttpClient createClientByTrustAllCerts(){
        if (netMonitorInterceptor == null) netMonitorInterceptor = new NetMonitorInterceptor(monitorListener);
        ZenbeRixDns.getInstance().setOnHttpDnsLookUpCallback(httpDnsLookUpCallback);

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .dns(ZenbeRixDns.getInstance())
                .addInterceptor(netMonitorInterceptor);
        //Create an ssl socket factory with our manager, which checks as the platform's default one does
        SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
        // OkHttp needs the trust manager that matches the factory; both are TrustManager instances
        // delegating to the platform default.
        okBuilder.sslSocketFactory(sslSocketFactory, new TrustManager());
        return okBuilder.build();
    }

    /**
     * Always creates a fresh interceptor, so the listener reaches it only through the
     * monitorListener field; calling it again replaces the current client.
     */
    public void createClientByDefConfig()
    {
        netMonitorInterceptor = new NetMonitorInterceptor(monitorListener);
        ZenbeRixDns.getInstance().setOnHttpDnsLookUpCallback(httpDnsLookUpCallback);

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();

        // Read, write and connect timeouts are each 60 seconds, and only HTTP/1.1 is offered to
        // servers.
        okBuilder.readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .dns(ZenbeRixDns.getInstance())
                .addInterceptor(netMonitorInterceptor);
        okHttpClient = okBuilder.build();
    }


    public void setNetMonitorListener(NetMonitorListener monitorListener)
    {
        this.monitorListener = monitorListener;
        // The interceptor is still null before any client exists; in that case the constructor
        // later receives the stored listener.
        if(netMonitorInterceptor != null)
        {
            netMonitorInterceptor.setNetMonitorListener(monitorListener);
        }
    }


    public void setOnHttpDnsLookUpCallback(ZenbeRixDns.OnHttpDnsLookUpCallback dnsPlusCallback)
    {
        this.httpDnsLookUpCallback = dnsPlusCallback;
        // Applied at once because every built client shares this one resolver instance.
        ZenbeRixDns.getInstance().setOnHttpDnsLookUpCallback(httpDnsLookUpCallback);
    }

    public ZenbeRixDns.OnHttpDnsLookUpCallback getHttpDnsCallback()
    {
        return httpDnsLookUpCallback;
    }


    /** 对于全局公共参数的corePost，建议使用build模式一次性传递过来 */
    public OkCore setCommonHeaders(OkHeaders headers)
    {
        this.headers = headers;
        return this;
    }

    /** 对于全局公共参数的corePost，建议使用build模式一次性传递过来*/
    public OkCore setCommonParams(HashMap<String,String> params)
    {
        this.params = params;
        return this;
    }

    public Handler getHandler()
    {
        return uiHandler;
    }

    public Application getContext()
    {
        return context;
    }

    public OkHeaders getCommonHeaders()
    {
        return headers;
    }
    public HashMap<String,String> getCommonParams()
    {
        return params;
    }

    public OkHttpClient getClient()
    {
        // Lazy fallback for when neither init ran or the config carried no builder.
        if (okHttpClient == null) {
            createClientByDefConfig();
        }
        return okHttpClient;
    }


    /**
     * Reports the configured success code, or 0 when initialized without a config.
     */
    public int getSussCode()
    {
        if(config != null)
        {
            return config.getSuccessCode();
        }
        return 0;
    }

    /** post 请求 */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** get 请求 */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** 对于同一个tag的请求，取消掉 */
    public void cancelTag(Object tag) {
        // Guard needed because a null tag cannot call equals; matching then compares each
        // request's tag with the given one.
        if (tag == null) return;
        // Queued and running calls are separate dispatcher lists, so both are scanned; this
        // catches calls still waiting for a slot. getClient may build the default client first.
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** 取消所有的请求 */
    public void cancelAll() {
        for (Call call : getClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /** 调用时机为一个网络库mode生命周期退出时，比如Activity的退出 */
    public void release()
    {
        // The interceptor stays in the client and only loses its listener, so requests keep
        // working without reporting.
        monitorListener = null;
        if (netMonitorInterceptor != null) netMonitorInterceptor.setNetMonitorListener(null);
    }

    /**
     * Create an ssl socket factory with our manager, which checks as the platform's default one does
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        // Stays null when the SSL context cannot be obtained or initialized, because those
        // exceptions are caught here.
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{new TrustManager()},
                    new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
        }
        return sSLSocketFactory;
    }

    public static class TrustManager implements X509TrustManager {
        /**
         * Resolved once for each instance, when the instance is constructed.
         */
        private final X509TrustManager platform = platformTrustManager();

        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                // A factory initialized with a null KeyStore uses the platform's default CA store;
                // the first manager it returns is taken as the X.509 one.
                return (X509TrustManager) factory.getTrustManagers()[0];
            } catch (GeneralSecurityException e) {
                // Rethrown unchecked so the field initializer above can call this method.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void checkClientTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            // Server chains pass or fail exactly as they would with the platform default manager.
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }

    public interface NetMonitorListener{
        /** @param params 需要网络日志服务上报的日志map */
        void log(HashMap<String,String> params);
    }


}
