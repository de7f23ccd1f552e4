/*
 * Wraps an OkHttp request body built in one of three forms: a JSON string, a URL-encoded form, or
 * a multipart form with one file part. The private constructor makes the factory methods the only
 * way to create one, and newPostCall reads the result through getRequestBody.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Request bodies of BJNetRequestManager.newPostCall.
 */
public class BJRequestBody {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    private final RequestBody requestBody;

    private BJRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public static BJRequestBody createWithJson(String json) {
        // A null json is sent as an empty body that is still labelled as JSON.
        return new BJRequestBody(RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json));
    }

    /**
     * Null values are sent as empty fields.
     */
    public static BJRequestBody createWithFormEncode(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return new BJRequestBody(builder.build());
    }

    /**
     * Each param becomes a text part, with null values sent as empty text, followed by the file
     * part; file must not be null.
     */
    public static BJRequestBody createWithMultiForm(Map<String, String> params, String fileKey, File file, MediaType mediaType) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The file part is named fileKey, uses the file's own name as filename, and has mediaType
        // as its content type, for example MEDIA_TYPE_IMAGE.
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
        return new BJRequestBody(builder.build());
    }
}
