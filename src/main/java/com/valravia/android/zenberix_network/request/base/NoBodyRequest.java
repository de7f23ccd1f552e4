/*
 * Base for requests with no body, where parameters are carried in the URL. generateRequestBody
 * returns an empty body wrapper. generateRequestBuilder rebuilds the URL and copies the stored
 * headers into a new OkHttp builder.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.valravia.android.zenberix_network.utils.OkUtils;

import java.io.Serializable;

/**
 * NoBodyRequest 请求基类
 */
public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> implements Serializable {
    public NoBodyRequest(String url) {
        super(url);
    }

    @Override
    protected OkRequestBody generateRequestBody() {
        return new OkRequestBody(null);
    }

    protected okhttp3.Request.Builder generateRequestBuilder() {
        // The URL is rebuilt from the untouched baseUrl each time, so building the request again
        // does not append the parameters a second time.
        _url = OkUtils.appendParams(baseUrl, getOkParams().getParams());
        return OkUtils.appendHeaders(new okhttp3.Request.Builder(), headers);
    }
}
