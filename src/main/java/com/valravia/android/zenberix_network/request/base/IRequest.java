/*
 * Body setters for requests; each one returns R, so an implementation can return itself and calls
 * can chain on the concrete request type, such as upJson followed by isMultipart.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.model.OkRequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.MediaType;

/**
 * The body setters of a request that has a body.
 */
public interface IRequest<R> {
    R upRequestBody(OkRequestBody body);

    R upString(String content);

    R upBytes(byte[] bs);

    R upBytes(byte[] bs, MediaType mediaType);

    R upJson(JSONObject jsonObject);

    R upJson(JSONArray jsonArray);

    R upJson(String json);

    R upJson(HashMap<String, String> hashMap);

    R isMultipart(boolean isMultipart);

    R isSpliceUrl(boolean isSpliceUrl);
}
