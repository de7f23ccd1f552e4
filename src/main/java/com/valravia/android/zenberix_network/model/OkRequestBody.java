/*
 * Wraps an OkHttp RequestBody built by one of the static factories, each of which skips null keys
 * and values. The multipart factories share multipartBuilder. When a progress listener is given,
 * the built multipart body is wrapped in ProgressRequestBody, which counts bytes as OkHttp writes
 * them and turns that count into whole percents.
 */
package com.valravia.android.zenberix_network.model;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * The body of a request: JSON, a url-encoded form or a multipart form, optionally with one file
 * whose upload progress is reported.
 */
public class OkRequestBody {
    public static final MediaType MEDIA_TYPE_JSON = OkParams.MEDIA_TYPE_JSON;
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private final RequestBody requestBody;

    public interface ProgressListener {
        /**
         * @param progress percent of the body written, 0 to 100
         */
        void onProgress(long progress);
    }

    public OkRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public static OkRequestBody createWithJson(String json) {
        // A null json string sends an empty body with the JSON media type instead of failing.
        return new OkRequestBody(RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json));
    }

    public static OkRequestBody createWithFormEncode(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return new OkRequestBody(builder.build());
    }

    public static OkRequestBody createWithMultiForm(Map<String, String> params) {
        return new OkRequestBody(multipartBuilder(params).build());
    }

    public static OkRequestBody createWithMultiForm(Map<String, String> params, String fileKey, File file,
                                                    MediaType mediaType, ProgressListener listener) {
        MultipartBody.Builder builder = multipartBuilder(params);
        // The file part is named fileKey and uses the file's own name as its filename, and the
        // file is read only when the body is written.
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
        RequestBody body = builder.build();
        // With no listener the body is sent as built, without the counting wrapper.
        return new OkRequestBody(listener == null ? body : new ProgressRequestBody(body, listener));
    }

    private static MultipartBody.Builder multipartBuilder(Map<String, String> params) {
        // FORM sets the multipart/form-data type used for form fields with file uploads.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    /**
     * Passes the body through and reports each whole percent written.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // The delegate's length is passed through, so the total and the Content-Length are the
            // same as without the wrapper.
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is read once per writeTo, and the sink and its counters are new on each call,
            // so a body written again starts again from 0.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;
                private long lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // This is the integer percent of bytes forwarded so far, so 250 of 1000 gives
                    // 25, while an unknown length of -1 or a length of 0 keeps it at 0.
                    long percent = total > 0 ? written * 100 / total : 0;
                    // lastPercent starts at -1, so the first write always reports, and after that
                    // a call happens only when the whole percent changes.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Okio.buffer holds bytes until it is flushed, so without this flush the last bytes
            // would not reach the counting sink and the final percent would not be reported.
            buffered.flush();
        }
    }
}
