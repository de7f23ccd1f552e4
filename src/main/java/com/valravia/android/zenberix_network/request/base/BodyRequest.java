/*
 * Base for requests that carry a body. Callers set an explicit body or JSON content through fluent
 * setters. generateRequestBody later picks one source in a fixed order: an explicit body first,
 * then JSON, then the form-encoded parameters. generateRequestBuilder copies the stored headers
 * into a fresh OkHttp builder after adding a Content-Length header taken from the chosen body.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.model.OkParams;
import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.valravia.android.zenberix_network.utils.Convert;
import com.valravia.android.zenberix_network.utils.OkUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BodyRequest 请求基类
 */
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R>
        implements Serializable, IRequest<R> {

    /**
     * requestBody overrides everything else. mediaType is transient, so after deserialization it
     * is null and JSON content no longer selects the JSON branch. content holds the JSON text.
     */
    private OkRequestBody requestBody;
    private transient MediaType mediaType;
    private String content;

    protected BodyRequest(String url) {
        super(url);
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upRequestBody(OkRequestBody body) {
        // Once set, this body wins over any JSON content or parameters, because
        // generateRequestBody checks it first.
        this.requestBody = body;
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upString(String content) {
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upBytes(byte[] bs) {
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upBytes(byte[] bs, MediaType mediaType) {
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upJson(JSONObject jsonObject) {
        // Each JSON overload ends in the private upJson(String, MediaType). The last JSON call
        // replaces earlier content rather than merging with it.
        upJson(jsonObject.toString(), OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upJson(JSONArray jsonArray) {
        upJson(jsonArray.toString(), OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        upJson(json, OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R upJson(HashMap<String, String> hashMap) {
        // The map is serialized to a JSON object string by Convert.toJson before being stored like
        // any other JSON text.
        String cJson = Convert.toJson(hashMap);
        upJson(cJson, OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R isMultipart(boolean isMultipart) {
        return (R) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R isSpliceUrl(boolean isSpliceUrl) {
        return (R) this;
    }

    private void upJson(String content, MediaType mediaType) {
        this.content = content;
        this.mediaType = mediaType;
    }

    @Override
    protected OkRequestBody generateRequestBody() {
        // Selection order matters. For example, param("a","1") with no upJson and no explicit body
        // yields a form-encoded body, while any upJson call switches to JSON and the parameters
        // are left out of the body.
        if (requestBody != null) {
            return requestBody;
        }
        // This is an identity comparison with the shared MEDIA_TYPE_JSON constant, which works
        // because the upJson overloads store that same instance.
        if (mediaType == OkParams.MEDIA_TYPE_JSON) {
            return OkRequestBody.createWithJson(content);
        }
        return OkRequestBody.createWithFormEncode(getOkParams().getParams());
    }

    protected okhttp3.Request.Builder generateRequestBuilder(RequestBody requestBody) {
        try {
            // The header is written into the shared headers map, so it persists on this request.
            // If contentLength throws, the stack trace is printed and the builder is created
            // without that header.
            headers("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return OkUtils.appendHeaders(new okhttp3.Request.Builder(), headers);
    }
}
