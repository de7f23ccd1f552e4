/*
 * Shared state and fluent configuration for every request: headers, parameters, tag, converter and
 * OkHttp client. The constructor seeds defaults from the OkCore singleton, and setters then return
 * the concrete subtype so calls can be chained. getRealCall asks the subclass for a body, then for
 * the OkHttp request, and creates a new OkHttp call on the current client. adpt lazily creates the
 * single library call object that the synchronous and reactive execute paths share.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.IConvert;
import com.valravia.android.zenberix_network.model.OkHeaders;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.model.OkParams;
import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.valravia.android.zenberix_network.response.Response;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Request 网络请求类。
 */
public abstract class Request<T, R extends Request> implements Serializable {
    /**
     * headers 请求头
     */
    protected transient OkHeaders headers = new OkHeaders();
    /**
     * requestParms 请求拼接数据，get 请求<br>
     * 拼接 url，post 请求拼接 body。
     */
    protected transient OkParams requestParms = new OkParams();
    /**
     * 标签
     */
    protected transient Object tag;
    /**
     * Holds the most recently built OkHttp request. It is overwritten on every getRealCall.
     */
    protected transient okhttp3.Request request;

    /**
     * 请求的String类型地址
     */
    protected String _url;
    /**
     * 拼接请求地址-备份方便后续处理
     */
    protected String baseUrl;
    /**
     * bean类型转化
     */
    protected IConvert<T> convert;
    /**
     * call
     */
    private ICall<T> call;
    /**
     * Starts as the OkCore client and is replaced by client() or by setTrustAllCerts(true);
     * whichever runs last wins.
     */
    private OkHttpClient okHttpClient;
    /**
     * 是否信任所有证书
     */
    private boolean trustAllCerts;

    /**
     * Both _url and baseUrl start equal, so subclasses can rebuild _url from the untouched base.
     * The language and user-agent headers are added only when non-empty. OkCore's common
     * parameters and headers are added next, skipping each one that is null.
     */
    Request(String url) {
        this._url = url;
        this.baseUrl = url;
        OkCore okCore = OkCore.getInstance();
        String acceptLanguage = OkHeaders.getAcceptLanguage();
        if (!acceptLanguage.isEmpty()) {
            headers("Accept-Language", acceptLanguage);
        }
        String userAgent = OkHeaders.getUserAgent();
        if (!userAgent.isEmpty()) {
            headers("User-Agent", userAgent);
        }
        if (okCore.getCommonParams() != null) {
            param(okCore.getCommonParams());
        }
        if (okCore.getCommonHeaders() != null) {
            headers(okCore.getCommonHeaders());
        }
        this.okHttpClient = okCore.getClient();
    }

    public Call getRealCall() {
        // The body is generated first because generateRequest needs it. Each call builds a fresh
        // request and a fresh OkHttp Call.
        request = generateRequest(generateRequestBody().getRequestBody());
        return okHttpClient.newCall(request);
    }

    /**
     * 获取请求类型
     *
     * @return 请求类型
     */
    public abstract OkMethod getMethod();

    /**
     * 生成请求
     *
     * @param requestBody 请求对象
     * @return 实体类
     */
    protected abstract okhttp3.Request generateRequest(RequestBody requestBody);

    /**
     * 生成请求对象后的值
     *
     * @return 具体请求值
     */
    protected abstract OkRequestBody generateRequestBody();

    /**
     * tag 添加标识
     *
     * @param tag T
     */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        // Stored and later attached to the OkHttp request by the subclasses' generateRequest.
        this.tag = tag;
        return (R) this;
    }

    /**
     * 添加请求头(key-value)
     *
     * @param key   请求头
     * @param value 值
     * @return 请求
     */
    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /**
     * 添加多个请求头
     *
     * @param okHeaders 请求
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public R headers(OkHeaders okHeaders) {
        headers.put(okHeaders);
        return (R) this;
    }

    /**
     * 添加参数
     *
     * @param map k-v
     * @return R
     */
    @SuppressWarnings("unchecked")
    public R param(HashMap<String, String> map) {
        requestParms.put(map);
        return (R) this;
    }

    /**
     * 添加参数
     *
     * @param key   参数名
     * @param value 值
     * @return 请求
     */
    @SuppressWarnings("unchecked")
    public R param(String key, String value) {
        requestParms.put(key, value);
        return (R) this;
    }

    /**
     * 类型转换
     *
     * @param convert IConvert
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public R converter(IConvert<T> convert) {
        this.convert = convert;
        return (R) this;
    }

    /**
     * okhttp的client对象
     *
     * @param client OkHttpClient
     * @return 本类
     */
    @SuppressWarnings("unchecked")
    public R client(OkHttpClient client) {
        // Replaces whatever client is set, including one chosen by setTrustAllCerts.
        this.okHttpClient = client;
        return (R) this;
    }

    /**
     * @param requestTrustAllCerts 是否改用 createClientByTrustAllCerts 的客户端（证书按系统默认信任库校验）
     */
    @SuppressWarnings("unchecked")
    public R setTrustAllCerts(boolean requestTrustAllCerts) {
        // Only true changes the client. Passing false records the flag but keeps the current
        // client, so it does not restore an earlier one.
        if (requestTrustAllCerts) {
            okHttpClient = OkCore.getInstance().createClientByTrustAllCerts();
        }
        this.trustAllCerts = requestTrustAllCerts;
        return (R) this;
    }

    /**
     * 获取 call 对象，首次调用时创建
     *
     * @return ICall call
     */
    public ICall<T> adpt() {
        // Lazily creates one call per request; later invocations return the same instance.
        if (call == null) {
            call = new com.valravia.android.zenberix_network.call.Call<>(this);
        }
        return call;
    }

    public IConvert<T> getConvert() {
        return convert;
    }

    protected OkHeaders getHeaders() {
        return headers;
    }

    protected OkParams getOkParams() {
        return requestParms;
    }

    /**
     * 同步执行
     *
     * @return Response
     */
    public Response<T> execute() {
        // Runs on the caller's thread. prepareCall must happen before execute, the same order the
        // reactive path follows.
        ICall<T> adpt = adpt();
        adpt.prepareCall();
        return adpt.execute();
    }

    public abstract Disposable execute(OkResSubscribe<T> subscribe);

    /**
     * 执行请求，返回 RxJava 的 Observable
     *
     * @return  observable
     */
    public abstract Observable<T> executeNoSubscribe();
}
